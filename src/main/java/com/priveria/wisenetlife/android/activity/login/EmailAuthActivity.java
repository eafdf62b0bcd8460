/*
 * Shows the email verification screen in one of two modes read from the intent. TYPE_CREATE says
 * that mail was sent and sends it at once; any other value shows the verification-failed text
 * instead. Both modes offer an underlined resend link that calls requestEmail again, and a login
 * button that calls startLoginActivity(LOGOUT).
 */
package com.priveria.wisenetlife.android.activity.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;

public class EmailAuthActivity extends RootActivity {
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_REVERIFY = 2;
    /**
     * Stays -1 when the intent lacks VERIFY_TYPE, and textInit handles that like TYPE_REVERIFY.
     */
    private int verifyType = -1;

    private TextView tvEmailCert;
    private TextView tvEmailCertDesc;
    private TextView tvEmailCertAgain;
    private Button btnEmailAuthLogin;

    private String emailAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);
        Intent intent = getIntent();
        if(intent != null) {
            verifyType = intent.getIntExtra("VERIFY_TYPE", -1);
            emailAddress = intent.getStringExtra("EMAIL_ADDRESS");
        }
        tvEmailCert = (TextView) findViewById(R.id.tvEmailCert);
        tvEmailCertDesc = (TextView) findViewById(R.id.tvEmailCertDesc);
        tvEmailCertAgain = (TextView) findViewById(R.id.tvEmailCertAgain);
        tvEmailCertAgain.setOnClickListener(onClick);
        // The underline marks the resend text as a link.
        tvEmailCertAgain.setPaintFlags(tvEmailCertAgain.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        btnEmailAuthLogin = (Button) findViewById(R.id.btnEmailAuthLogin);
        btnEmailAuthLogin.setOnClickListener(onClick);
        textInit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startLoginActivity(LOGOUT);
    }

    private void textInit() {
        // Wraps the address in a red font tag; the result is inserted into a string resource and
        // parsed with Html.fromHtml. A null address is formatted as the text null.
        String emailAddressText = String.format("<font color='red'> %s </font>", emailAddress);
        if (verifyType == TYPE_CREATE) {
            tvEmailCert.setText(Html.fromHtml(String.format(getString(R.string.email_auth_send), emailAddressText)));
            tvEmailCertDesc.setText(R.string.email_auth_desc);
            // Only create mode sends mail automatically on opening; the other mode waits for the
            // resend link.
            userRequestEmail(emailAddress);
        } else {
            tvEmailCert.setText(R.string.email_auth_fail);
            tvEmailCertDesc.setText(Html.fromHtml(String.format(getString(R.string.email_auth_fail_desc), emailAddressText)));
        }
    }

    private void userRequestEmail(String emailAddress) {
        // Progress is shown for the request and stopped in the callback before either the sent
        // dialog or the error dialog.
        startProgress();
        UserAgent.getInstance().requestEmail(emailAddress, new OnUserAgentListener() {
            @Override
            public void onUserAgentListener(UserAgent.UserAgentType type, boolean success, Object data) {
                stopProgress();
                if (success) {
                    showCustomDialog(R.string.email_verify_send);
                } else {
                    showCustomDialog(R.string.email_auth_send_error);
                }
            }
        });
    }

    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvEmailCertAgain:
                    userRequestEmail(emailAddress);
                    break;
                case R.id.btnEmailAuthLogin:
                    startLoginActivity(LOGOUT);
                    break;
                default:
                    break;
            }
        }
    };
}
