/*
 * Runs the sign-up screen: the user enters an email id and a password twice, opens the terms and
 * privacy clause screens to agree, then submits to UserAgent.createAccount. Validation callbacks
 * and clause results both feed setCreateAccountBtnEnable, which unlocks the create button only
 * when the fields are filled and valid and both clauses are agreed. On success the credentials are
 * saved with auto-login on and the user moves to email verification. On failure the error is shown
 * either under the id field or in a dialog.
 */
package com.priveria.wisenetlife.android.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.util.ToastUtil;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.EditTextValidations;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.widget.PasswordEditText;

public class CreateAccountActivity extends RootActivity {
    public static final String CREATE_ID = "wid";
    public static final String CREATE_PASSWORD = "wpassword";

    LinearLayout layCreateAccountTerm;
    LinearLayout layCreateAccountPrivacy;
    EditText etCreateAccountId;
    TextView tvCreateAccountIdDesc;
    PasswordEditText petCreateAccountPw;
    PasswordEditText petCreateAccountPwConfirm;
    TextView tvCreateAccountPwDesc;
    Button btnCreateAccountTerm;
    TextView tvCreateAccountTerm;
    Button btnCreateAccountPrivacy;
    TextView tvCreateAccountPrivacy;
    Button btnCreateAccountCreate;
    Button btnCreateAccountCancel;

    final UserAgent userAgent = UserAgent.getInstance();
    /**
     * These start as empty and not valid, so the create button stays disabled until the validation
     * watcher reports otherwise.
     */
    boolean editTextIsEmpty = true;
    boolean editTextIsValidate = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        init();
    }

    private void init() {
        etCreateAccountId = (EditText) findViewById(R.id.etCreateAccountId);
        tvCreateAccountIdDesc = (TextView) findViewById(R.id.tvCreateAccountIdDesc);
        petCreateAccountPw = (PasswordEditText) findViewById(R.id.petCreateAccountPw);
        petCreateAccountPw.setInputType(petCreateAccountPw.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);  //자동힌트 제거
        // Caps the password at 15 characters; setFilters replaces any filters already set on the
        // field.
        petCreateAccountPw.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
        petCreateAccountPwConfirm = (PasswordEditText) findViewById(R.id.petCreateAccountPwConfirm);
        petCreateAccountPw.setConfirmEditText(petCreateAccountPwConfirm);
        tvCreateAccountPwDesc = (TextView) findViewById(R.id.tvCreateAccountPwDesc);

        layCreateAccountTerm = (LinearLayout) findViewById(R.id.layCreateAccountTerm);
        layCreateAccountTerm.setOnClickListener(onClick);
        btnCreateAccountTerm = (Button) findViewById(R.id.btnCreateAccountTerm);
        // Focusable in touch mode so that requestCreateAccount can move focus onto this button
        // with requestFocus when the terms are not agreed.
        btnCreateAccountTerm.setFocusableInTouchMode(true);
        tvCreateAccountTerm = (TextView) findViewById(R.id.tvCreateAccountTerm);

        layCreateAccountPrivacy = (LinearLayout) findViewById(R.id.layCreateAccountPrivacy);
        layCreateAccountPrivacy.setOnClickListener(onClick);
        btnCreateAccountPrivacy = (Button) findViewById(R.id.btnCreateAccountPrivacy);
        btnCreateAccountPrivacy.setFocusableInTouchMode(true);
        tvCreateAccountPrivacy = (TextView) findViewById(R.id.tvCreateAccountPrivacy);

        btnCreateAccountCreate = (Button) findViewById(R.id.btnCreateAccountCreate);
        btnCreateAccountCreate.setOnClickListener(onClick);
        // Stays disabled until setCreateAccountBtnEnable sees valid input and both clauses agreed.
        btnCreateAccountCreate.setEnabled(false);
        btnCreateAccountCancel = (Button) findViewById(R.id.btnCreateAccountCancel);
        btnCreateAccountCancel.setOnClickListener(onClick);

        // Receives the id field, both password fields and their description views, and reports
        // empty and valid state through onEditTextWatcher.
        new EditTextValidations(this).check(etCreateAccountId,
                tvCreateAccountIdDesc, petCreateAccountPw,
                petCreateAccountPwConfirm, tvCreateAccountPwDesc, onEditTextWatcher);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled clause screen leaves the agreement state
        // unchanged. Missing data or a missing extra counts as not agreed, so a result without
        // CLAUSE_AGREE clears the selection.
        if (resultCode == RESULT_OK) {
            boolean isAgree = false;
            if (data != null) {
                isAgree = data.getBooleanExtra("CLAUSE_AGREE", false);
            }

            // request code is the clause type: 1 = terms, 2 = privacy
            switch (requestCode) {
                case 1:
                    btnCreateAccountTerm.setSelected(isAgree);
                    break;
                case 2:
                    btnCreateAccountPrivacy.setSelected(isAgree);
                    break;
                default:
                    break;
            }
            // Re-evaluated after either clause changes, because agreement is one of the create
            // button's conditions.
            setCreateAccountBtnEnable();
        }
    }

    /**
     * Sends the clause type as the CLAUSE_TYPE extra and also as the request code, so the result
     * comes back routed to the matching button.
     */
    private void startClauseActivity(int clauseType) {
        Intent intent = new Intent();
        intent.setClass(this, MembershipClauseActivity.class);
        intent.putExtra("CLAUSE_TYPE", clauseType);
        startActivityForResult(intent, clauseType);
    }

    /**
     * Hands the entered address to EmailAuthActivity in create mode, which sends the verification
     * mail on opening. Then it finishes, so back does not return to sign-up.
     */
    private void createAccountResult() {
        Intent intent = new Intent(this, EmailAuthActivity.class);
        intent.putExtra("VERIFY_TYPE", EmailAuthActivity.TYPE_CREATE);
        intent.putExtra("EMAIL_ADDRESS", etCreateAccountId.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Example: with valid, non-empty fields and the terms agreed but privacy not selected, the
     * button stays disabled. All four conditions must hold to enable it.
     */
    private void setCreateAccountBtnEnable() {
        if(!editTextIsValidate || editTextIsEmpty || !btnCreateAccountTerm.isSelected() || !btnCreateAccountPrivacy.isSelected()){
            btnCreateAccountCreate.setEnabled(false);
        } else {
            btnCreateAccountCreate.setEnabled(true);
        }
    }

    /**
     * Proceeds only when checkEditTextEmptyWithFocus returns false for all three fields. Without
     * terms agreement it focuses the terms button, shows a toast and hides the keyboard. Otherwise
     * it shows progress and calls createAccount with the id and password read at click time.
     */
    private void requestCreateAccount() {
        if (!checkEditTextEmptyWithFocus(etCreateAccountId, petCreateAccountPw, petCreateAccountPwConfirm)) {
            if (!btnCreateAccountTerm.isSelected()) {
                btnCreateAccountTerm.requestFocus();
                ToastUtil.showToast(this, getResources().getString(R.string.terms_of_service_agree_check));
                hideKeyboard();
            } else if (btnCreateAccountTerm.isSelected()) {
                startProgress();
                final String id = etCreateAccountId.getText().toString();
                final String password = petCreateAccountPw.getText().toString();
                userAgent.createAccount(id, password, new OnUserAgentListener() {
                    @Override
                    public void onUserAgentListener(UserAgent.UserAgentType type, boolean success, Object data) {
                        if (success) {
                            // The credentials and the auto-login flag are stored in
                            // SavePreferences before moving on to email verification.
                            SavePreferences.setUserId(id);
                            SavePreferences.setUserPassword(password);
                            SavePreferences.setAutoLogin(true);
                            createAccountResult();
                        } else {
                            stopProgress();
                            // On failure, data is expected to be an Object[] whose first element
                            // is the integer error code.
                            int err = (int)((Object[]) data)[0];
                            // An existing account is reported in red text under the id field
                            // instead of in a dialog; every other code goes to
                            // showCustomDialogErrorMsg.
                            if (ErrorInfo.ErrorType.HttpUserAlreadyExists == ErrorInfo.getErrorType(err)) {
                                tvCreateAccountIdDesc.setTextColor(0xFFFF0000);
                                tvCreateAccountIdDesc.setText(ErrorInfo.ErrorType.HttpUserAlreadyExists.getErrMessage());
                            } else {
                                showCustomDialogErrorMsg(err);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Receives each validation result, keeps the latest empty and valid flags, and recomputes the
     * create button state.
     */
    EditTextValidations.OnEditTextWatcher onEditTextWatcher = new EditTextValidations.OnEditTextWatcher() {
        @Override
        public void onTextChanged(View editText, boolean _isEmpty, boolean _isCheck) {
            editTextIsEmpty = _isEmpty;
            editTextIsValidate = _isCheck;
            setCreateAccountBtnEnable();
        }
    };

    /**
     * Shared by the two clause rows and the create and cancel buttons; cancel just finishes
     * without creating anything.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layCreateAccountTerm:
                    startClauseActivity(1);
                    break;
                case R.id.layCreateAccountPrivacy:
                    startClauseActivity(2);
                    break;
                case R.id.btnCreateAccountCreate:
                    requestCreateAccount();
                    break;
                case R.id.btnCreateAccountCancel:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
