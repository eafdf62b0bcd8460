/*
 * A device settings screen opened with a DEVICE_ID extra. It logs in to the device over MQTT, then
 * shows the current and latest firmware versions, and manages the push-alarm and auto-login
 * switches. Stored credentials and the auto-login flag come from DBManager. If no row is stored or
 * auto-login is off, a password dialog collects the password, saves it with the user id "admin",
 * and sends the login. A failed login comes back through MainHandler, which either asks for the
 * password again or, on account lock, shows a message and closes the screen.
 */
package com.priveria.wisenetlife.android.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.MqttResult;
import com.priveria.libs.hbird.net.mqtt.OnMqttManagerListener;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.db.DBManager;

import java.lang.ref.WeakReference;

public class SetupActivity extends RootActivity {

    private DeviceInfo deviceInfo = null;

    /**
     * These message codes are posted to resHandler by the failure branch of sendDeviceLogin and
     * dispatched in handleMessage.
     */
    private static final int MSG_PASSWORD_CHECK = 0x01;
    private static final int MSG_PASSWORD_FINISH = 0x02;

    /**
     * The handler is bound to the looper of the thread that constructs the activity. It reaches
     * the activity only through a weak reference.
     */
    private final MainHandler resHandler = new MainHandler(SetupActivity.this);
    private TextView tvCurVersion;
    private TextView tvNewVersion;
    private ConstraintLayout layNewVersion;

    private String deviceId;
    private Switch swDeviceAutoLogin;
    private Switch swProductAlarm;
    private String curVersion;
    private String latestVersion;

    /**
     * Mirrors the device push state. It starts true, is overwritten from deviceInfo.mobilePush in
     * onCreate, and flips only after setDevicePush reports success.
     */
    private boolean defaultPushSetting = true;
    private CustomEditTextDialog inputPasswordDialog;
    private CustomDialog cDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("DEVICE_ID");

        swDeviceAutoLogin = findViewById(R.id.swDeviceAutoLogin);
        swDeviceAutoLogin.setOnCheckedChangeListener(mOnCheckedChangeListener);

        swProductAlarm = findViewById(R.id.swProductAlarm);
        swProductAlarm.setChecked(defaultPushSetting);

        // The listener returns true for every event, so the Switch never toggles itself. Its
        // checked state changes only through setChecked in the callback below.
        swProductAlarm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int ctl = event.getAction();

                switch (ctl) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (deviceId != null && !"".equals(deviceId)) {
                            if (deviceId != null && !"".equals(deviceId)) {
                                startProgress();
                                // Requests the inverse of the current setting: with
                                // defaultPushSetting true it sends false and, on success, flips
                                // the field, the switch and deviceInfo.mobilePush to false. On
                                // failure obj is cast to an Integer error number for the toast.
                                DeviceManager.getInstance().setDevicePush(deviceId, !defaultPushSetting, new OnDeviceManagerListener() {
                                    @Override
                                    public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceType, boolean result, Object obj) {
                                        if (result) {
                                            defaultPushSetting = !defaultPushSetting;
                                            swProductAlarm.setChecked(defaultPushSetting);
                                            deviceInfo.mobilePush = defaultPushSetting;
                                        } else {
                                            final Integer msgNo = (Integer) obj;
                                            showToastErrorMsg(msgNo);
                                        }

                                        stopProgress();
                                    }
                                });
                            }
                        }
                        break;
                }
                return true;
            }
        });

        findViewById(R.id.ibProductName).setOnClickListener(mOnClickListener);

        tvCurVersion = findViewById(R.id.tvCurVersion);
        tvNewVersion = findViewById(R.id.tvNewVersion);
        layNewVersion = findViewById(R.id.layNewVersion);

        deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceId);
        defaultPushSetting = deviceInfo.mobilePush;
        swProductAlarm.setChecked(defaultPushSetting);

        // The row holds [0] id, [1] password and [2] the auto-login flag as text, matching the
        // argument order of setDeviceInfo.
        String[] dbRet = DBManager.getInstance(this).getDeviceInfo(deviceId);

        if(dbRet == null) {
            // The row is written before setChecked so that, if setChecked fires
            // mOnCheckedChangeListener, its lookup finds this row.
            DBManager.getInstance(this).setDeviceInfo(deviceId, "", "", true);
            swDeviceAutoLogin.setChecked(true);
        } else {
            // Boolean.valueOf yields true only for "true" in any letter case; anything else,
            // including null, unchecks the switch.
            swDeviceAutoLogin.setChecked(Boolean.valueOf(dbRet[2]));
        }

        // A freshly created row always leads to the password dialog, because dbRet is still null
        // here even though auto-login was just switched on.
        if (dbRet != null && swDeviceAutoLogin.isChecked()) {

            sendDeviceLogin(deviceInfo, dbRet[0], dbRet[1]);

        } else {
            inputDevicePassword();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking re-saves the stored id and password with the flag set. Unchecking clears
            // the credentials so the next launch prompts. If no row exists, indexing dbRet throws;
            // the exception is caught and printed, and the database is left unchanged.
            String[] dbRet = DBManager.getInstance(SetupActivity.this).getDeviceInfo(deviceId);
            try {
                if(isChecked) {
                    DBManager.getInstance(SetupActivity.this).setDeviceInfo(deviceId, dbRet[0], dbRet[1], isChecked);
                } else {
                    DBManager.getInstance(SetupActivity.this).setDeviceInfo(deviceId, "", "", isChecked);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds a dialog titled with the device nickname. Confirm stores "admin" with the typed
     * password and the current auto-login state before sending the login. Cancel closes the whole
     * screen.
     */
    private void inputDevicePassword() {

        inputPasswordDialog = new CustomEditTextDialog(SetupActivity.this, deviceInfo.nickName, R.string.input_device_password,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final String inputPassword = inputPasswordDialog.getInputPassword();
                        DBManager.getInstance(SetupActivity.this).setDeviceInfo(deviceInfo.id, "admin", inputPassword, swDeviceAutoLogin.isChecked());

                        sendDeviceLogin(deviceInfo, "admin", inputPassword);
                        inputPasswordDialog.dismiss();
                    }
                }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPasswordDialog.dismiss();
                finish();
            }
        }, true);

        inputPasswordDialog.setCheckAble(false, true);
        inputPasswordDialog.setPassword("", "Password");
        inputPasswordDialog.show();
    }

    /**
     * The progress indicator stays up through both steps: login, and on success the version query.
     * It is stopped in whichever callback ends the chain.
     */
    private void sendDeviceLogin(DeviceInfo deviceInfo, String id, String password) {
        startProgress();
        MqttManager.getInstance().requestDeviceLogin(deviceInfo, id, password, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                if (result.isSuccess) {
                    DeviceManager.getInstance().getDeviceVersion(deviceId, new OnDeviceManagerListener() {
                        @Override
                        public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceType, boolean result, Object obj) {
                            if (result) {
                                // obj is a String array with the current version at [0] and the
                                // latest at [1].
                                String[] version = (String[]) obj;
                                curVersion = version[0];
                                latestVersion = version[1];

                                if (curVersion != null && !"".equals(curVersion)) {
                                    tvCurVersion.setText(curVersion);
                                }

                                if (latestVersion != null && !"".equals(latestVersion)) {
                                    // Equal versions show the up-to-date label and hide the update
                                    // layout; otherwise the latest version is shown. A null or
                                    // empty latest version leaves both views untouched.
                                    if (latestVersion.equals(curVersion)) {
                                        tvNewVersion.setText(R.string.device_current_version);
                                        layNewVersion.setVisibility(View.GONE);
                                    } else {
                                        tvNewVersion.setText(latestVersion);
                                        layNewVersion.setVisibility(View.VISIBLE);
                                    }
                                }

                            } else {
                                tvNewVersion.setText(R.string.error_reading_firmware_version);
                                layNewVersion.setVisibility(View.GONE);

                            }

                            stopProgress();
                        }
                    });
                } else {
                    stopProgress();
                    // An account lock leads to the closing message. Any other failure re-opens the
                    // password dialog. Both go through resHandler rather than acting directly in
                    // the callback.
                    if (result.code.getRetNum() == ErrorInfo.ErrorType.MqttDeviceLoginAccountLock.getErrNum())
                        resHandler.sendEmptyMessage(MSG_PASSWORD_FINISH);
                    else
                        resHandler.sendEmptyMessage(MSG_PASSWORD_CHECK);
                }
            }
        });
    }

    /**
     * Called by MainHandler. MSG_PASSWORD_CHECK repeats the password prompt, so wrong passwords
     * loop until success, lock or cancel.
     */
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PASSWORD_CHECK:
                inputDevicePassword();
                break;
            case MSG_PASSWORD_FINISH:
                View.OnClickListener cl = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cDialog.dismiss();
                        finish();
                    }
                };

                String strMsg = getString(ErrorInfo.ErrorType.MqttDeviceLoginAccountLock.getErrMessage());
                // The account-lock text is a format string whose placeholder is filled with the
                // literal "30".
                strMsg = String.format(strMsg, "30");

                cDialog = new CustomDialog(this, strMsg, cl);
                cDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * The ibProductName branch opens the nickname editor for the same DEVICE_ID. The
     * swProductAlarm branch runs the same push toggle as the touch listener above.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.ibProductName) {
                if (deviceId != null && !"".equals(deviceId)) {
                    Intent intent = new Intent(SetupActivity.this, SetupNameListActivity.class);
                    intent.putExtra("DEVICE_ID", deviceId);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.swProductAlarm) {
                if (deviceId != null && !"".equals(deviceId)) {
                    startProgress();
                    DeviceManager.getInstance().setDevicePush(deviceId, !defaultPushSetting, new OnDeviceManagerListener() {
                        @Override
                        public void onDeviceManagerListener(DeviceManager.DeviceManagerType deviceType, boolean result, Object obj) {
                            if (result) {
                                defaultPushSetting = !defaultPushSetting;
                                swProductAlarm.setChecked(defaultPushSetting);
                                deviceInfo.mobilePush = defaultPushSetting;
                            } else {
                                final Integer msgNo = (Integer) obj;
                                showToastErrorMsg(msgNo);
                            }

                            stopProgress();
                        }
                    });
                }
            }
        }
    };

    /**
     * Being static, this class holds no implicit reference to the activity. A message handled
     * after the activity is collected is dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<SetupActivity> mActivity;

        public MainHandler(SetupActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SetupActivity activity = mActivity.get();
            if (activity != null) {
                activity.handleMessage(msg);
            }
        }
    }
}
