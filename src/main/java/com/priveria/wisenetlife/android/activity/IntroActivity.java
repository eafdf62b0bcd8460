/*
 * Launch screen that first checks for an emergency notice and then sends the user either to a
 * first-install prompt or straight to LoginActivity. onCreate reads the LoginFlag extra, the push
 * payload when the flag is PUSHEVENT, and the first-install preference. onResume requests the
 * emergency notice on every resume. When a notice arrives it is shown in a dialog whose button
 * continues to showFirstInstallation; otherwise that method is called directly. The prompt's
 * buttons then choose between creating an account and the same login routing.
 */
package com.priveria.wisenetlife.android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.priveria.libs.hbird.board.BoardManager;
import com.priveria.libs.hbird.board.OnBoardManagerListener;
import com.priveria.libs.hbird.board.model.BoardDataInfo;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.CustomEmergencyDialog;
import com.priveria.wisenetlife.android.common.ReceivePushMessage;
import com.priveria.wisenetlife.android.common.SavePreferences;

public class IntroActivity extends RootActivity {

    ConstraintLayout layFirstInstallationLayout;
    Button btnIntroYes;
    Button btnIntroNo;
    ProgressBar pbIntroLoading;

    ConstraintLayout layMain;
    ImageView ivMainTitle;
    ImageView ivFirstTitle;

    CustomCheckBoxDialog wifiCheckDialog;
    /**
     * A value of 0 means no flag was passed, and routing then falls back to LOGIN.
     */
    private int getFlag = 0;
    /**
     * Read once in onCreate. The preference is cleared when the prompt is shown, but this field
     * stays true for the life of the activity.
     */
    boolean userFirstInstallation = false;
    private ReceivePushMessage rpm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        Intent i = getIntent();

        if(i != null) {
            getFlag = i.getIntExtra("LoginFlag", 0);
            // 600: launched from a received push message
            if(getFlag == PUSHEVENT) {
                // rpm is set only for push launches and stays null otherwise, which is why only
                // startPushLoginActivity forwards it.
                rpm = (ReceivePushMessage)i.getSerializableExtra(EXTRAS.FCM_RECEIVECLASS);
            }
        }

        layFirstInstallationLayout = findViewById(R.id.layFirstInstallationLayout);
        btnIntroYes = findViewById(R.id.btnIntroYes);
        btnIntroYes.setOnClickListener(btnClick);
        btnIntroNo = findViewById(R.id.btnIntroNo);
        btnIntroNo.setOnClickListener(btnClick);
        pbIntroLoading = findViewById(R.id.pbIntroLoading);

        layMain = findViewById(R.id.layMain);
        ivMainTitle = findViewById(R.id.ivMainTitle);
        ivFirstTitle = findViewById(R.id.ivFirstTitle);

        userFirstInstallation = SavePreferences.getFirstInstallation();
    }

    @Override
    protected void onResume() {
        super.onResume();

        pbIntroLoading.setVisibility(View.VISIBLE);

        // The notice is requested again on every resume, so coming back to this screen can show
        // the notice again.
        BoardManager.getInstance().getEmergencyNotice(new OnBoardManagerListener() {
            @Override
            public void onBoardManagerListener(BoardManager.BoardManagerType type, boolean success, Object responseData) {
                // A null response counts as "no notice" even when success is true, and routing
                // continues straight away.
                if (responseData == null){
                    showFirstInstallation();
                } else {
                    if (success) {
                        BoardDataInfo boardInfo = (BoardDataInfo) responseData;
                        // Any earlier dialog is dismissed first, so repeated resumes do not stack
                        // notice dialogs.
                        if (cDialog != null)
                            cDialog.dismiss();
                        View.OnClickListener dialogBack = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cDialog.dismiss();
                                showFirstInstallation();
                            }
                        };
                        cDialog = new CustomEmergencyDialog(IntroActivity.this, boardInfo.title,
                                boardInfo.body, boardInfo.time, dialogBack);
                        cDialog.show();
                    } else
                        showFirstInstallation();
                }

                // The spinner is hidden on every path, including while the notice dialog is still
                // open.
                pbIntroLoading.setVisibility(View.GONE);
            }
        });
    }

    void showFirstInstallation(){
        if(userFirstInstallation){
            // 팝업 노출
            layMain.setBackgroundColor(Color.WHITE);
            ivMainTitle.setVisibility(View.GONE);
            ivFirstTitle.setVisibility(View.VISIBLE);

            layFirstInstallationLayout.setVisibility(View.VISIBLE);

            // Clearing the preference makes the next launch skip the prompt and go straight to
            // login routing.
            SavePreferences.setFirstInstallation(false);
        }else{
            // 즉시 로그인 창 뜨게 하면 된다.
            if(getFlag != 0){
                if (getFlag == PUSHEVENT)
                    startPushLoginActivity();
                else
                    startLoginActivity(getFlag);
            }else {
                startLoginActivity(LOGIN);
            }
        }
    }

    /**
     * The push payload goes with the PUSHEVENT flag so that LoginActivity can act on the message
     * after login. finish() removes this screen from the stack.
     */
    private void startPushLoginActivity() {
        Intent login = new Intent(this, LoginActivity.class);
        login.putExtra("LoginFlag", PUSHEVENT);
        login.putExtra(EXTRAS.FCM_RECEIVECLASS, rpm);
        login.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(login);
        finish();
    }

    View.OnClickListener btnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.btnIntroNo:
                    // "No" uses the same routing as showFirstInstallation, so declining account
                    // creation behaves like a returning user's launch.
                    if(getFlag != 0){
                        if (getFlag == PUSHEVENT)
                            startPushLoginActivity();
                        else
                            startLoginActivity(getFlag);

                    }else {
                        startLoginActivity(LOGIN);
                    }
                    break;
                case R.id.btnIntroYes:
                    // 회원가입이다.
                    startLoginActivity(NEWACCOUNT);
                    break;
            }
        }
    };
}
