/*
 * Routes an incoming push notification to the right screen. onCreate keeps the ReceivePushMessage
 * from the REC_CLASS extra. onResume then picks DeviceListActivity, LoginActivity or IntroActivity
 * depending on which app screen is running, forwards the message and finishes itself.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.activity.IntroActivity;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;

public class ResultNotification extends RootActivity {

    private ReceivePushMessage rpm;

    private String deviceId;
    private String timeStamp;
    private String channelEvent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no REC_CLASS extra; the value is forwarded unchanged either
        // way.
        rpm = (ReceivePushMessage) getIntent().getSerializableExtra("REC_CLASS");
    }

    @Override
    protected void onResume() {

        Intent intent;

        // The device list is checked first, so it wins when both it and the login or welcome
        // screen are reported as running.
        if (Util.isOnBaseClass(this, Invariable.pakageName, Invariable.baseClassName)) {
            LOG.d("com.priveria.wisenetlife.android DeviceList is running");

            intent = new Intent(this, DeviceListActivity.class);
            intent.putExtra("FCM_REFRESH_MODE", false);
        } else if (Util.isOnBaseClass(this, Invariable.pakageName, Invariable.baseLoginClassName) ||
                Util.isOnBaseClass(this, Invariable.pakageName, Invariable.baseWelcomeClassName)) {
            // Login
            LOG.d("com.priveria.wisenetlife.android Login is running");

            intent = new Intent(this, LoginActivity.class);
        } else {
            LOG.d("com.priveria.wisenetlife.android is not running");

            intent = new Intent(this, IntroActivity.class);
        }

        intent.putExtra("REC_CLASS", rpm);
        // Every target gets LoginFlag 600 and the message, whichever branch chose it.
        intent.putExtra("LoginFlag", 600);
        // CLEAR_TOP closes any activities above an existing instance of the target in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();

        // Still required after finish(), because Android throws if onResume skips the super call.
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
