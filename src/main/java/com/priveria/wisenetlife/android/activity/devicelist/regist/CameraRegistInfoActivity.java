/*
 * Collects a device UID, nickname and password and registers the device through DeviceManager
 * under the fixed account "admin". The UID is prefilled from the scanner's DEVICE_ID extra and
 * kept across pause and resume. Two text watchers apply the same rule to the register button: it
 * is enabled only while checkEditTextEmpty over all three fields returns false. On success the
 * credentials are stored with DBManager and RESULT_OK is returned. Back and cancel return
 * RESULT_CANCELED with a CANCEL_TYPE of 1 or 2, which the scanner screen uses to either resume
 * scanning or close.
 */
package com.priveria.wisenetlife.android.activity.devicelist.regist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomTextWatcher;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.widget.PasswordEditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraRegistInfoActivity extends RootActivity {

    private Button btnRegistInfoRegist;
    private Button btnRegistInfoCancel;
    private EditText etRegistInfoDeviceUid;
    private EditText etRegistInfoDeviceNickname;
    private PasswordEditText etRegistInfoDevicePassword;
    private ImageButton ibRegistInfoDeviceUid;
    private ImageButton btnRegistInfoBack;

    private String deviceId;
    /**
     * Allows one or more letters of any script, digits, spaces and the characters @ # ^ ( ) _ - [
     * ]; it is applied through CustomTextWatcher on the nickname field.
     */
    private String pattern = "^[@#^()_\\-\\[\\]\\p{L} 0-9]+$";

    final DeviceManager deviceManager = DeviceManager.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera_regist_info);

        Intent intent = getIntent();
        // When the activity is opened from the Next button, the extra is absent and the UID starts
        // empty.
        if(intent != null) {
            deviceId = intent.getStringExtra("DEVICE_ID");
            if (deviceId == null) deviceId = "";
        }

        findViewById(R.id.ibTitleBack).setOnClickListener(onClick);

        btnRegistInfoRegist = (Button) findViewById(R.id.btnRegistInfoRegist);
        btnRegistInfoRegist.setOnClickListener(onClick);
        // Stays disabled until one of the watchers finds all three fields filled.
        btnRegistInfoRegist.setEnabled(false);

        etRegistInfoDeviceUid = (EditText) findViewById(R.id.etRegistInfoDeviceUid);
        // The watcher is attached before setText so the prefilled UID already goes through the
        // enable check.
        etRegistInfoDeviceUid.addTextChangedListener(twCheckEditTextEmpty);
        etRegistInfoDeviceUid.setText(deviceId);

        ibRegistInfoDeviceUid = (ImageButton) findViewById(R.id.ibRegistInfoDeviceUid);
        ibRegistInfoDeviceUid.setOnClickListener(onClick);

        etRegistInfoDeviceNickname = (EditText) findViewById(R.id.etRegistInfoDeviceNickname);
        // This watcher's callback, cbTextChgange, applies the same enable rule as
        // twCheckEditTextEmpty, so a change in any of the three fields updates the button.
        etRegistInfoDeviceNickname.addTextChangedListener(
                new CustomTextWatcher(etRegistInfoDeviceNickname, pattern,
                        false, CustomTextWatcher.EXCEPTION_NAME_FILTER, cbTextChgange)
        );

        etRegistInfoDevicePassword = (PasswordEditText) findViewById(R.id.etRegistInfoDevicePassword);
        etRegistInfoDevicePassword.addTextChangedListener(twCheckEditTextEmpty);
        etRegistInfoDevicePassword.setOnEditorActionListener(onEditAction);


        btnRegistInfoCancel = (Button) findViewById(R.id.btnRegistInfoCancel);
        btnRegistInfoCancel.setOnClickListener(onClick);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume sets the UID field to the value passed in, or to the value it held at the
        // last pause.
        etRegistInfoDeviceUid.setText(deviceId);
    }

    @Override
    protected void onPause() {
        super.onPause();

        deviceId = etRegistInfoDeviceUid.getText().toString();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives CANCEL_TYPE
        // 1 just as with the title back button.
        destroyActivity(REGIST_RESULT_BACK);
        super.onBackPressed();
    }

    /**
     * The scanner screen reads these values: 1 restarts its camera and 2 closes it as well.
     */
    public static final int REGIST_RESULT_BACK     = 1;
    public static final int REGIST_RESULT_CANCEL   = 2;

    public void destroyActivity(int resultType){
        Intent intent = new Intent();
        intent.putExtra("CANCEL_TYPE", resultType);
        // The intent carries only CANCEL_TYPE; every path that does not succeed reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    TextWatcher twCheckEditTextEmpty = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The button is enabled only when checkEditTextEmpty returns false for the UID,
            // nickname and password together.
            if (!checkEditTextEmpty(etRegistInfoDeviceUid, etRegistInfoDeviceNickname, etRegistInfoDevicePassword))
                btnRegistInfoRegist.setEnabled(true);
            else
                btnRegistInfoRegist.setEnabled(false);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    };

    public InputFilter specialChar = new InputFilter() {

        // Matches only when the whole source is exactly one character from this class.
        Pattern pattern = Pattern.compile("(^[\\x{ac00}-\\x{d7af}!$%&*+={}:;<,>./?'\"\\\\|A-Za-z\\d]$)");

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Character.UnicodeBlock now = Character.UnicodeBlock.of(source.charAt(end));

            Matcher m = pattern.matcher(source);
            // Returning an empty string rejects the typed text, while returning null keeps it as
            // typed.
            if (m.matches()) {
                return "";
            }
            return null;
        }
    };

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.btnRegistInfoCancel:
                    destroyActivity(REGIST_RESULT_CANCEL);
                    break;

                case R.id.ibRegistInfoDeviceUid:
                    // Clearing the field triggers twCheckEditTextEmpty, which re-evaluates the
                    // register button.
                    etRegistInfoDeviceUid.setText("");
                    break;

                case R.id.btnRegistInfoRegist:
                    registDevice();
                    break;

                case R.id.ibTitleBack:
                    destroyActivity(REGIST_RESULT_BACK);
                    break;

                default:
                    break;
            }

        }
    };

    /**
    * 카메라 등록
    * */
    private void registDevice(){

        // Only the UID and password are checked here. The nickname is not, even though the
        // button's rule includes it, and this method is also reached through the keyboard's Done
        // action.
        if(checkEditTextEmptyWithFocus(etRegistInfoDeviceUid, etRegistInfoDevicePassword))
            return;

        // Each path of the callback calls stopProgress first, so the progress indicator is cleared
        // whether the request succeeds or fails.
        startProgress();

        deviceManager.regist(etRegistInfoDeviceUid.getText().toString(),
                etRegistInfoDeviceNickname.getText().toString(), "admin",
                etRegistInfoDevicePassword.getText().toString(),
                new OnDeviceManagerListener(){
                    @Override
                    public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean isSuccess, Object errorData) {
                        stopProgress();

                        if(isSuccess) {
                            DBManager dbManager = DBManager.getInstance(CameraRegistInfoActivity.this);

                            // The UID and password are read again from the fields at callback
                            // time; the nickname is not stored here.
                            dbManager.setDeviceInfo(etRegistInfoDeviceUid.getText().toString(), "admin",
                                    etRegistInfoDevicePassword.getText().toString(), true);

                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // On failure errorData is read as an array: element 0 holds an Integer
                            // error code, and for a locked account element 1 holds a time string.
                            Object[] obj = (Object[])errorData;
                            int errorCode = (Integer) obj[0];

                            // Code 1004 shows the QR registration error. The two known HTTP errors
                            // get their own messages, and every other code goes to the generic
                            // error dialog.
                            if(errorCode == 1004) {
                                showCustomDialog(R.string.device_regist_qr_error);
                            } else if (errorCode == ErrorInfo.ErrorType.HttpInvalidPassword.getErrNum()){
                                showCustomDialog(R.string.error_device_password_regist);
                            } else if (errorCode == ErrorInfo.ErrorType.HttpAccountLocked.getErrNum()){
                                String time = (String) obj[1];
                                // The time string is inserted into the account-lock message's
                                // format placeholder.
                                showCustomDialog(String.format(getString(R.string.error_device_account_lock), time));
                            }else {
                                showCustomDialogErrorMsg(errorCode);
                            }

                        }
                    }
                }
        );

    }

    /**
    * 확인 버튼
    * */
    TextView.OnEditorActionListener onEditAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
            LOG.d("EditAction", "   :   " ,i);
            // Done on the password field clicks the register button in code, which goes through
            // onClick to registDevice.
            if(i == EditorInfo.IME_ACTION_DONE){
                btnRegistInfoRegist.callOnClick();
            }

            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs.
            return false;
        }
    };

    CustomTextWatcher.TextChangeCallback cbTextChgange = new CustomTextWatcher.TextChangeCallback() {
        @Override
        public void TextChanged() {
            if (!checkEditTextEmpty(etRegistInfoDeviceUid, etRegistInfoDeviceNickname, etRegistInfoDevicePassword))
                btnRegistInfoRegist.setEnabled(true);
            else
                btnRegistInfoRegist.setEnabled(false);
        }
    };
}
