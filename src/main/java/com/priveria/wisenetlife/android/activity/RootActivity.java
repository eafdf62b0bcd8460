/*
 * Base activity that the app's screens share, with helpers for a double-press exit, redirecting to
 * login with a reason code, toasts and dialogs, one reusable progress dialog, checks on EditText
 * fields and a temporary orientation lock. doRotateLandScape forces landscape or portrait and arms
 * a state machine. An OrientationEventListener first waits for the device to be turned into the
 * forced orientation and then waits for it to be turned away again. At that point the requested
 * orientation is reset to UNSPECIFIED and the listener is disabled. A ContentObserver on the
 * system auto-rotate setting keeps isAvailableSensor current, and the listener is only enabled
 * while auto-rotate is on.
 */
package com.priveria.wisenetlife.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.priveria.libs.hbird.BaseActivity;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.ToastUtil;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.WisenetLifeApplication;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.common.DialogUtils;
import com.priveria.wisenetlife.android.common.ErrorInfo;

/**RootActivity
 * BaseActivity를 extend하는 공통 부모 Activity
 */
public class RootActivity extends BaseActivity {

    /**
     * States of the orientation lock: a WATCH state waits until the device physically reaches the
     * forced orientation, and the matching SWITCH state waits until the device leaves it, then
     * releases the lock.
     */
    private enum SensorStateChangeActions {
        WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD;
    }

    /**
     * Single progress dialog created lazily on the first startProgressBack call and reused
     * afterwards; it stays null until then.
     */
    Dialog cDialog;
    /**
     * 뒤로가기 버튼 눌려진 시간 체크 변수
     */
    private long backKeyPressedTime = 0;
    /**
     * 로그인 요청시 이전 화면 정보를 담기 위한 파라미터
     */
    public static final String loginFlag = "LoginFlag";
    /**
     * 로그인이 필요한 화면에서 사용
     */
    public static final int LOGIN = 100;
    /**
     * 로그아웃 요청시 사용
     */
    public static final int LOGOUT = 200;
    /**
     * 중복로그인 요청시 사용
     */
    public static final int DUPLILOGOUT = 300;
    /**
     * 강제 로그아웃 요청시 사용
     */
    public static final int FORCELOGOUT = 400;
    /**
     * 알수 없는 기타 이유로 로그아웃 요청시 사용
     */
    public static final int LOGOUTUNKNOWN = 401;
    /**
     * 회원가입 요청시 사용
     */
    public static final int NEWACCOUNT = 500;
    /**
     * Push event 정보 전송시 사용
     */
    public static final int PUSHEVENT = 600;

    /**
     * 어플리케이션 완전 종료시 -102 결과 값 전달
     */
    public static final int EXIT = -102;

    /**
     * Mirror of the system auto-rotate setting; it stays true until the observer or
     * doRotateLandScape reads the real value.
     */
    private boolean isAvailableSensor = true;

    /**
     * Watches the auto-rotate setting and creates or re-enables the orientation listener when the
     * setting changes.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // A setting value of 1 means auto-rotate is on; if the setting is missing, 0 is used,
            // which counts as off.
            isAvailableSensor = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
            // Turning auto-rotate off does not disable a listener that is already running; this
            // only enables it when the setting is on.
            if (sensorEvent == null) {
                initialiseSensor(true);
            } else {
                if (isAvailableSensor)
                    sensorEvent.enable();
            }
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // ContentObserver's default onChange(boolean, Uri) forwards to onChange(boolean), so
            // this super call is what makes the setting get re-read.
            super.onChange(selfChange, uri);
            LOG.e("ContentObserver", selfChange, uri.toString());
        }
    };

    /**
     * invoked when the Activity is created
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer also reports changes under descendant URIs; onDestroy unregisters it.
        getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                contentObserver);
    }

    /**
     * 어플리케이션 강제 종료시 사용
     */
    public void appForceFinish() {
        // finishAffinity closes this activity and the ones below it in the task, and System.exit
        // then ends the whole process.
        ActivityCompat.finishAffinity(this);
        System.runFinalization();
        System.exit(0);
    }

    /**
     * 어플리케이션 종료 확인 토스트 메시지
     */
    protected void appFinishToast() {
        // The first press, or any press more than 2000 ms after the recorded one, only records the
        // time and shows the toast. For example, a press at 10000 is recorded; a press at 11500
        // fails 11500 > 12000 and exits, while a press at 12500 shows the toast again.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showToast(R.string.backkey_onemore_finish);
        } else {
            // Releases the user info and all MQTT connections before the activity finishes.
            UserAgent.getInstance().releaseUserInfo(getClass());
            MqttManager.getInstance().releaseAll();
            finish();
        }
    }

    /**
     * 어플리케이션 종료시 로그인 화면으로 이동
     *
     * @param flag
     */
    protected void appFinishToast(int flag) {
        // Uses the same 2000 ms window, but the second press goes to the login screen instead of
        // finishing.
        if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
            backKeyPressedTime = System.currentTimeMillis();
            showToast(R.string.backkey_onemore_finish);
        } else {
            startLoginActivity(flag);
        }
    }

    /**
     * 로그인 화면으로 이동 하면서 각 상황별 flag 전달
     *
     * @param flag
     */
    protected void startLoginActivity(int flag) {
        Intent intent = new Intent(this, LoginActivity.class);
        // The "LoginFlag" extra carries one of the reason codes above (LOGIN, LOGOUT, DUPLILOGOUT
        // and so on) so LoginActivity can tell why it was opened.
        intent.putExtra(loginFlag, flag);
        // REORDER_TO_FRONT together with CLEAR_TOP brings an existing LoginActivity forward and
        // removes the activities stacked above it.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
        finish();
        // The session and MQTT connections are released after the login screen has been started
        // and this activity finished.
        UserAgent.getInstance().releaseUserInfo(getClass());
        MqttManager.getInstance().releaseAll();
    }

    /**
     * 커스텀 다이얼로그 메시지 출력
     *
     * @param dialogMessage
     */
    public void showCustomDialog(Object... dialogMessage) {
        DialogUtils.DialogOKCancelable(this, dialogMessage);
    }

    /**
     * @param msg
     */
    public void showToast(Object... msg) {
        ToastUtil.showToastCancelable(this, msg);
    }

    /**
     * @param msg
     */
    public void showToastLong(Object... msg) {
        ToastUtil.showToastCancelableLong(this, msg);
    }

    /**
     * 커스텀 다이얼로그 에러 메시지 출력
     *
     * @param errCode
     */
    public void showCustomDialogErrorMsg(int errCode) {
        // The numeric code is mapped to an ErrorType through ErrorInfo, and that type's message is
        // shown.
        DialogUtils.DialogOKCancelable(this, ErrorInfo.getErrorType(errCode).getErrMessage());
    }

    /**
     * 커스텀 다이얼로그 에러 메시지 출력
     *
     * @param type
     */
    public void showCustomDialogErrorMsg(ErrorInfo.ErrorType type) {
        DialogUtils.DialogOKCancelable(this, type.getErrMessage());
    }

    /**
     * 토스트 메시지 에러 메시지 출력
     *
     * @param errCode
     */
    public void showToastErrorMsg(int errCode) {
        ToastUtil.showToastCancelable(this, ErrorInfo.getErrorType(errCode).getErrMessage());
    }

    /**
     * Returns true below API 23, where permissions are granted at install, or when the permission
     * is already held. Otherwise it returns false and starts an asynchronous request with request
     * code LOGIN (100), so the result arrives later in onRequestPermissionsResult.
     */
    public boolean checkPermission(String permission) {
        boolean hasPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        permission)) {
                    // 설명 다이얼로그 없이 바로 요청함

                } else {
                    // No explanation needed, we can request the permission.
                }
                // The request is made whether or not a rationale should be shown, because both
                // branches above are empty.
                ActivityCompat.requestPermissions(this,
                        new String[]{permission},
                        LOGIN);
            }
        }

        return hasPermission;
    }

    public static boolean isWiFiConnected(Context ct) {
        ConnectivityManager connManager = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getActiveNetworkInfo();

        // Returns false when there is no active network or when the active one is not Wi-Fi, even
        // if Wi-Fi is also up.
        if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_WIFI && mWifi.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    public void startProgress() {
        // Shows the progress dialog with no key listener; it cannot be cancelled.
        startProgressBack(null);
    }

    protected void startProgressBack(DialogInterface.OnKeyListener onKeyListener, boolean isCancelable) {
        try {
            // An existing dialog is dismissed first, then reconfigured and shown again, so there
            // is only ever one progress dialog.
            if (cDialog == null) {
                cDialog = new Dialog(this);
            } else {
                stopProgress();
            }
            cDialog.setOnKeyListener(onKeyListener);
            cDialog.setContentView(R.layout.custom_progressdialog);
            // A transparent window background leaves only the custom_progressdialog layout
            // visible.
            cDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            cDialog.setCancelable(isCancelable);

            if (!cDialog.isShowing()) {
                cDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void startProgressBack(DialogInterface.OnKeyListener onKeyListener) {
        try {
            if (cDialog == null) {
                cDialog = new Dialog(this);
            } else {
                stopProgress();
            }
            cDialog.setOnKeyListener(onKeyListener);
            cDialog.setContentView(R.layout.custom_progressdialog);
            cDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Same as the two-argument version, except the dialog can never be cancelled.
            cDialog.setCancelable(false);

            if (!cDialog.isShowing()) {
                cDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopProgress() {
        // Does nothing if the dialog was never created or is already hidden.
        if (cDialog != null && cDialog.isShowing()) {
            cDialog.dismiss();
        }
    }

    /**
     * 키보드 강제 숨김 처리
     */
    protected void hideKeyboard() {
        View focusView = getCurrentFocus();
        // Does nothing when no view has focus.
        if (focusView != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * EditText 등과 같이 입력창이 필요한 view EditText가 empty 상태인지 여부만 체크함
     *
     * @param etViews
     * @return boolean
     */
    public boolean checkEditTextEmpty(EditText... etViews) {
        // Returns true as soon as one non-null field is empty; null entries are skipped, and no
        // arguments gives false. Whitespace counts as content.
        boolean status = false;

        for (EditText views : etViews) {
            if (views != null) {
                // 내용이 있는 경우 false, 내용이 없는 경우 true
                if ("".equals(views.getText().toString())) {
                    status = true;
                    break;
                }
            }
        }
        return status;
    }

    /**
     * EditText 등과 같이 입력창이 필요한 view EditText가 empty 상태인지 여부 체크
     *
     * @param etViews
     * @return boolean
     */
    public boolean checkEditTextEmptyWithFocus(EditText... etViews) {
        boolean status = false;
        for (EditText views : etViews) {
            // Unlike checkEditTextEmpty, entries are not null-checked here; the first empty field
            // gets focus and a toast built from the please_enter format and the field's hint.
            if ("".equals(views.getText().toString())) {
                views.requestFocus();
                // 내용이 있는 경우 false, 내용이 없는 경우 true
                ToastUtil.showToast(this, String.format(getResources().getString(R.string.please_enter), views.getHint().toString()));
                status = true;
                break;
            }
        }
        return status;
    }

    /**
     * 입력창이 모두 채워졌을 때만 버튼을 활성화함
     *
     * @param btn
     * @param etViews
     */
    public void checkEditTextInput(final Button btn, final EditText... etViews) {
        // Every field gets a watcher that re-checks all of the fields, so the button is enabled
        // only while none of them is empty. The button's state is not set until the first text
        // change.
        for (final EditText views : etViews) {
            views.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!checkEditTextEmpty(etViews)) {
                        btn.setEnabled(true);
                    } else {
                        btn.setEnabled(false);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the progress dialog so it does not stay on screen after the activity leaves
        // the foreground.
        stopProgress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgress();
        // Undoes the registration made in onCreate and stops the sensor so neither outlives the
        // activity.
        getContentResolver().unregisterContentObserver(contentObserver);
        if (sensorEvent != null) {
            sensorEvent.disable();
        }
    }

    public WisenetLifeApplication getApplicationWisenet() {
        return (WisenetLifeApplication) getApplication();
    }

    /**
     * true forces landscape in either landscape direction, and false forces portrait; in both
     * cases the state machine is armed. If auto-rotate is off, the listener is not enabled and the
     * forced orientation stays in place.
     */
    public void doRotateLandScape(boolean doRotate) {

        LOG.e(getRequestedOrientation());
        // Re-reads the setting here because the observer only fires on changes.
        isAvailableSensor = (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
        if (doRotate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSensorStateChanges = SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES;
        }
        if (sensorEvent == null) {
            initialiseSensor(true);
        } else {
            if (isAvailableSensor) {
                sensorEvent.enable();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //region sensor 체크

    private OrientationEventListener sensorEvent;
    private SensorStateChangeActions mSensorStateChanges;

    private void initialiseSensor(boolean autoStart) {
        // Each call replaces the listener; it reads and resets mSensorStateChanges, which
        // doRotateLandScape sets.
        sensorEvent = new OrientationEventListener(RootActivity.this,
                SensorManager.SENSOR_DELAY_NORMAL) {

            public void onOrientationChanged(int orientation) {
                // A null state means no lock is armed, so readings are ignored.
                if (mSensorStateChanges == null)
                    return;
                if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES) {
                    // Angles of 60–120 or 240–300 degrees mean the device is on its side; for
                    // example, 90 moves the machine to the SWITCH state.
                    if (((orientation <= 120) && (orientation >= 60))
                            || ((orientation <= 300) && (orientation >= 240))) {
                        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                    }
                } else if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD) {
                    // Within 40 degrees of upright (0–40 or 320 and above), the landscape lock is
                    // released and the listener stops.
                    if ((orientation <= 40) || (orientation >= 320)) {
                        RootActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mSensorStateChanges = null;
                        sensorEvent.disable();
                    }
                } else if (mSensorStateChanges == SensorStateChangeActions.WATCH_FOR_POTRAIT_CHANGES) {
                    // Angles of 300–359 or 0–45 degrees mean the device is close to upright,
                    // matching the forced portrait.
                    if (((orientation <= 359) && (orientation >= 300))
                            || ((orientation <= 45) && (orientation >= 0))) {
                        mSensorStateChanges = SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD;
                    }
                } else if (mSensorStateChanges == SensorStateChangeActions.SWITCH_FROM_POTRAIT_TO_STANDARD) {
                    // Once the device is turned sideways (240–300 or 60–130 degrees), the portrait
                    // lock is released.
                    if (((orientation <= 300) && (orientation >= 240))
                            || ((orientation <= 130) && (orientation >= 60))) {
                        RootActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                        mSensorStateChanges = null;
                        sensorEvent.disable();
                    }
                }
            }
        };

        // The listener starts only when autoStart is requested and auto-rotate is on.
        if (autoStart && isAvailableSensor)
            sensorEvent.enable();
    }

    /**
     * Returns the decor view's size in pixels, which is 0 before the first layout.
     */
    public int getHeight() {
        return getWindow().getDecorView().getHeight();
    }

    public int getWidth() {
        return getWindow().getDecorView().getWidth();
    }
    //endregion
}
