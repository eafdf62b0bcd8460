/*
 * Application subclass that sets the backend hosts at start-up, tracks whether the app is in the
 * background, and sends every logout path through doForceLogout. Screen-off broadcasts and
 * onTrimMemory(TRIM_MEMORY_UI_HIDDEN) set the static isBackground flag and record
 * backgroundStartTime. onActivityResumed clears the flag and then either forces a logout after a
 * long absence or replays a logout that arrived while the app was in the background. doForceLogout
 * holds a logout back while backgrounded by storing it in isCalledForceLogout and logoutFlag.
 * Otherwise it opens LoginActivity on a cleared task and releases the user info and all MQTT
 * connections.
 */
package com.priveria.wisenetlife.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.BaseHandlerWhat;
import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.db.DBManager;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class WisenetLifeApplication extends BaseApplication {

    /**
     * This constant selects every backend host copied into BaseInfo in onCreate, so changing it
     * switches the whole app to another environment.
     */
    TargetServer curServer = TargetServer.PROD;  // 개발 할 경우 DEV, 실제 서비스일 경우 PROD
    private static volatile WisenetLifeApplication mApplicationContext = null;

    /**
     * This field and logoutFlag form a pending logout that doForceLogout records while the app is
     * backgrounded and onActivityResumed consumes; a logoutFlag of -1 means nothing is pending.
     */
    boolean isCalledForceLogout = false;
    int logoutFlag = -1;
    private long backgroundStartTime;
    private CustomCheckBoxDialog forceLogoutDialog;

    public static DBManager db;
    /**
     * This static flag is shared by the screen-off receiver, onTrimMemory and onActivityResumed,
     * and doForceLogout reads it through isAppBackground.
     */
    public static boolean isBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The database opened here is closed in onTerminate.
        db = DBManager.getInstance(getContext());

        // SANDBOX falls through into the QA case. DEV has no case, so it leaves the display flags
        // unchanged, as PROD does.
        switch (curServer) {
            case SANDBOX:
            case QA:
                // QA버전인지 체크하고 싶은 구역
                BaseInfo.DISPLAY_FPS = true;
                BaseInfo.DISPLAY_TIMES = false;
                break;
            case PROD:
                // PROD 버전인지 체크하고 싶은 구역
                break;
        }

        // SERVER 설정 로직
        BaseInfo.HOST_AUTH = curServer.getHostAuth();
        BaseInfo.HOST_NOAUTH = curServer.getHostNoauth();
        BaseInfo.HOST_CONFIG = curServer.getHostConfig();
        BaseInfo.HOST_BOARD = curServer.getHostBoard();
        BaseInfo.HOST_BOARD_EMEGENCY = curServer.getHostBoardEmegency();
        BaseInfo.HOST_API = curServer.getHostApi();
        BaseInfo.HOST_TURN = curServer.getTurn();
        BaseInfo.HOST_BOARD_EMEGENCY = curServer.getHostBoardEmegency();

        BaseInfo.ICON_NOTI = R.mipmap.icon_and_bar_w;
        // API level 24 and above uses the icon_and_bar_g icon; level 23 and below keeps
        // icon_and_bar_w.
        if (android.os.Build.VERSION.SDK_INT > 23 ) {
            BaseInfo.ICON_NOTI = R.mipmap.icon_and_bar_g;
        } else {
            BaseInfo.ICON_NOTI = R.mipmap.icon_and_bar_w;
        }


        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);

        BroadcastReceiver mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the first screen-off records the time, so turning the screen off again
                // keeps the original start of the background period.
                if(!isBackground) {
                    isBackground = true;
                    backgroundStartTime = System.currentTimeMillis();
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (db != null) db.close();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LOG.e(level);

        switch(level) {
            // Unlike the screen-off receiver, this records the time again even when the app is
            // already backgrounded, which restarts the ten-minute window.
            case TRIM_MEMORY_UI_HIDDEN:
                isBackground = true;
                backgroundStartTime = System.currentTimeMillis();
                break;
        }
    }

    public boolean isAppBackground() { return isBackground; }

    @Override
    public void duplicatedLogin(String msgId, MqttMessage mqttMessage) {
        super.duplicatedLogin(msgId, mqttMessage);

        // 중복 로그인 허용 여부 체크 // Baseinfo의  ALLOW_DUPLICATE_LOGINS 설정값 variable true or false로 해놓고 ..
        // true면, 중복 로그인 허용, false면 중복로그인이면 알림후 로그인으로 넘어감
        if (BaseInfo.ALLOW_DUPLICATE_LOGINS == false) {
            getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doForceLogout(RootActivity.DUPLILOGOUT);
                }
            });

        }
    }

    public void doForceLogout(int logoutFlag) {
        // A later deferred call overwrites logoutFlag, so only the most recent logout reason is
        // replayed on resume.
        if(isAppBackground() == true) {
            isCalledForceLogout = true;
            this.logoutFlag = logoutFlag;
            return;
        }

        Intent intent = new Intent(WisenetLifeApplication.this, LoginActivity.class);

        intent.putExtra("LoginFlag", logoutFlag);
        // CLEAR_TASK combined with NEW_TASK removes the existing back stack, so the back button
        // cannot return from the login screen to screens that needed the session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        // Session state is released after the login screen has been requested, whether this call
        // came directly or was replayed on resume.
        UserAgent.getInstance().releaseUserInfo(getClass());
        MqttManager.getInstance().releaseAll();
    }

    @Override
    public void onFailMqttConnection() {
        super.onFailMqttConnection();
    }

    @Override
    public boolean handleMessage(Message msg) {
        LOG.e("what is ", msg.what, msg.arg1, msg.arg2);
        switch (msg.what) {
            // Each logout message releases MQTT here before doForceLogout, which releases it again
            // when it runs immediately. Even when the logout is deferred, the connections are
            // already dropped.
            case BaseHandlerWhat.LOGOUT_FORCE:
                MqttManager.getInstance().releaseAll();
                doForceLogout(RootActivity.FORCELOGOUT);
                break;
            case BaseHandlerWhat.LOGOUT_NORMAL:
                MqttManager.getInstance().releaseAll();
                doForceLogout(RootActivity.LOGOUT);
                break;
            case BaseHandlerWhat.LOGOUT_UNKNOWN:
                MqttManager.getInstance().releaseAll();
                doForceLogout(RootActivity.LOGOUTUNKNOWN);
                break;
        }
        // Every message, handled here or not, is still passed on to the base handler.
        return super.handleMessage(msg);
    }


    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        if(isBackground) {
            isBackground = false;
            long backgroundEndTime = System.currentTimeMillis();

            // Force a logout after more than 10 minutes in the background
            if(backgroundStartTime != 0 && backgroundEndTime - backgroundStartTime > 10 * 60 *1000) {
                backgroundStartTime = 0;
                isCalledForceLogout = false;
                logoutFlag = -1;
                doForceLogout(RootActivity.FORCELOGOUT);
            } else {
                backgroundStartTime = 0;
                // isBackground is already false at this point, so the replayed doForceLogout runs
                // immediately instead of being deferred again. logoutFlag is reset only after it
                // has been passed in.
                if(isCalledForceLogout) {
                    isCalledForceLogout = false;
                    doForceLogout(logoutFlag);
                    logoutFlag = -1;
                }
            }
        }
    }
}
