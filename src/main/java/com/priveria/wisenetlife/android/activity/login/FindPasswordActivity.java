/*
 * Lets the user request a password reset by email. onCreate passes the send button and id field to
 * checkEditTextInput, and sending submits the entered id to UserAgent.searchPassword, with a
 * dialog reporting the outcome. A nested AsyncTask offers a delayed path that stops progress and
 * closes the screen.
 */
package com.priveria.wisenetlife.android.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.ErrorInfo;

public class FindPasswordActivity extends RootActivity {
    private LinearLayout layFindId;
    private EditText etFindId;
    private Button btnFindSend;
    private Button btnFindCancel;

    static final boolean findTypeId = true;
    static final boolean findTypePw = false;

    final UserAgent userAgent = UserAgent.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        layFindId = (LinearLayout) findViewById(R.id.layFindId);
        etFindId = (EditText) findViewById(R.id.etFindId);
        btnFindSend = (Button) findViewById(R.id.btnFindSend);
        btnFindSend.setOnClickListener(onClick);
        btnFindCancel = (Button) findViewById(R.id.btnFindCancel);
        btnFindCancel.setOnClickListener(onClick);
        checkEditTextInput(btnFindSend, etFindId);
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.btnFindSend:
                    sendFindPassword();
                    break;
                case R.id.btnFindCancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private void sendFindPassword() {
        // Only a non-empty id is sent. Progress starts before the request and is stopped at the
        // end of the callback in every outcome.
        if (!checkEditTextEmptyWithFocus(etFindId)) {
            startProgress();
            userAgent.searchPassword(etFindId.getText().toString(), new OnUserAgentListener() {
                @Override
                public void onUserAgentListener(UserAgent.UserAgentType type, boolean success, Object data) {
                    if (success){
                        showCustomDialog(R.string.find_password_send_email);
                    } else {
                        // Here the failure data is cast straight to an int error code, unlike the
                        // Object[] read in CreateAccountActivity.
                        int errorCode = (int) data;
                        // A user-not-found code gets the specific email error message; any other
                        // code gets the generic send-failure message.
                        if (errorCode == ErrorInfo.ErrorType.HttpUserNotExists.getErrNum()) {
                            showCustomDialog(R.string.error_email);
                        } else {
                            showCustomDialog(R.string.find_password_send_email_fail);
                        }
                    }
                    stopProgress();
                }
            });
        }
    }

    /**
     * Stops progress and closes the screen; FindPassword.onPostExecute calls it.
     */
    private void sendResult() {
        stopProgress();
        finish();
    }

    /**
     * Sleeps about one second in doInBackground off the main thread, then onPostExecute runs on
     * the UI thread and calls sendResult. An interruption during the sleep is ignored, and the
     * result is always null.
     */
    class FindPassword extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... strings) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            sendResult();
        }
    }
}
