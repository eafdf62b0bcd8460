/*
 * Account screen that shows the stored user id and offers three actions: a collapsible
 * password-change form, a link to the terms screen, and account deletion. EditTextValidations
 * watches the three password fields and enables the title-bar right button only while none is
 * empty and validation passes. Tapping that button sends the change through the shared UserAgent;
 * on success a dialog leads to startLoginActivity(LOGOUT). Deletion is a chain: a checkbox
 * confirmation dialog, then a password dialog, then UserAgent.deleteAccount. Each network call
 * opens the progress dialog first, and its callback closes it.
 */
package com.priveria.wisenetlife.android.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.net.ErrorHandler;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.common.EditTextValidations;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.widget.PasswordEditText;

public class UserInfoActivity extends RootActivity{

	/**
	 * Obtained from UserAgent.getInstance(); both the password change and the account deletion go
	 * through it.
	 */
	final UserAgent userAgent = UserAgent.getInstance();
	
	TextView tvUserInfoEmail;
	ImageView ibUserInfoPassword;
	RelativeLayout layUserInfoPasswordInput;
	PasswordEditText petUserInfoChangePasswordCheck, petUserInfoChangePassword, petUserInfoCurrentPassword;
	TextView tvUserInfoChangePasswordDesc;
	
	CustomDialog cDialog;
	Button btnRightButton;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		
		findViewById(R.id.ibTitleBack).setOnClickListener(onClick);

		btnRightButton = (Button)findViewById(R.id.btnTitleRight);
		// Starts disabled; only onEditTextWatcher turns it on.
		btnRightButton.setEnabled(false);
		btnRightButton.setOnClickListener(onClick);
		
		tvUserInfoEmail = (TextView)findViewById(R.id.tvUserInfoEmail);
		tvUserInfoEmail.setText(SavePreferences.getUserId());
		
		ibUserInfoPassword = (ImageView)findViewById(R.id.ibUserInfoPassword);
		
		findViewById(R.id.layUserInfoPassword).setOnClickListener(onClick);
		
		layUserInfoPasswordInput = findViewById(R.id.layUserInfoPasswordInput);
		petUserInfoCurrentPassword = (PasswordEditText)findViewById(R.id.petUserInfoCurrentPassword);
		petUserInfoChangePassword = (PasswordEditText)findViewById(R.id.petUserInfoChangePassword);
		petUserInfoChangePasswordCheck = (PasswordEditText)findViewById(R.id.petUserInfoChangePasswordCheck);
		petUserInfoChangePassword.setConfirmEditText(petUserInfoChangePasswordCheck);
		tvUserInfoChangePasswordDesc = (TextView)findViewById(R.id.tvUserInfoChangePasswordDesc);
		
		// Starts collapsed, so the first tap on layUserInfoPassword passes true and expands it.
		layUserInfoPasswordInput.setVisibility(View.GONE);
		
		findViewById(R.id.layUserInfoTerms).setOnClickListener(onClick);
		
		findViewById(R.id.btnUserInfoDelete).setOnClickListener(onClick);
		// Registers onEditTextWatcher to be told, as the password fields change, whether any is
		// empty and whether validation passes; the email text and the description view are passed
		// along.
		new EditTextValidations(this).check(tvUserInfoEmail.getText().toString(),
				petUserInfoCurrentPassword, petUserInfoChangePassword, petUserInfoChangePasswordCheck,
				tvUserInfoChangePasswordDesc,
				onEditTextWatcher);
	}
	
	EditTextValidations.OnEditTextWatcher onEditTextWatcher = new EditTextValidations.OnEditTextWatcher() {
		@Override
		public void onTextChanged(View v, boolean hasEmpty, boolean validation) {
			// Enabled only for hasEmpty false with validation true; every other combination
			// disables the button.
			if(!hasEmpty && validation) {
				btnRightButton.setEnabled(true);
			} else {
				btnRightButton.setEnabled(false);
			}
		}
	};
	
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ibTitleBack:
				finish();
				break;
			case R.id.btnTitleRight:
				changePassword();
				break;
			case R.id.layUserInfoPassword:
				// Toggles the form: passes true when it is GONE, false when it is showing.
				showPasswordInputLayout(layUserInfoPasswordInput.getVisibility() == View.GONE);
				break;
			case R.id.btnUserInfoDelete:
				deleteAccount();
				break;
			case R.id.layUserInfoTerms:
				startActivity(new Intent(UserInfoActivity.this, TermsInfoActivity.class));
				break;
			}	
		}
	};
	
	/**
	 * The arrow icon follows the state: down while the form is expanded, right while it is
	 * collapsed.
	 */
	private void showPasswordInputLayout(boolean show) {
		if(show) {
			ibUserInfoPassword.setImageResource(R.drawable.btn_arrow_down_dark_md);
			layUserInfoPasswordInput.setVisibility(View.VISIBLE);
		} else {
			ibUserInfoPassword.setImageResource(R.drawable.btn_arrow_right_dark_md);
			layUserInfoPasswordInput.setVisibility(View.GONE);
		}
	}
	
	private void changePassword() {
		startProgress();
		// Sends only the current and new password text; the confirmation field feeds validation
		// only.
		userAgent.changePassword(petUserInfoCurrentPassword.getText().toString(), 
				petUserInfoChangePassword.getText().toString(), new OnUserAgentListener() {
			@Override
			public void onUserAgentListener(UserAgent.UserAgentType type, boolean success, Object object) {
				if(success) {
					View.OnClickListener dialogClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// After a successful change, dismissing the dialog calls
							// startLoginActivity with LOGOUT.
							cDialog.dismiss();
							startLoginActivity(LOGOUT);
						}
					};
					cDialog = new CustomDialog(UserInfoActivity.this
                        , R.string.change_success
                        , dialogClickListener
                    );
					cDialog.show();
				} else if((ErrorHandler.HttpErrorCode) object == ErrorHandler.HttpErrorCode.InvalidPasswordError) {
                    showToast(R.string.error_password);
                } else {
					showToast(R.string.try_again);
				}
				// Runs after every branch, so the progress dialog closes whatever the result.
				stopProgress();
			}
		});
	}

	/**
	 * Kept in a field so onNegariveClick can dismiss it.
	 */
	CustomCheckBoxDialog deleteConfirm;
	View.OnClickListener onDeleteConfirmOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			deleteConfirm.dismiss();
			// The password dialog is only created after the checkbox confirmation is accepted; the
			// field lets onInputPasswordOK read the entered text and lets onNegariveClick dismiss
			// it.
			inputPassword = new CustomEditTextDialog(UserInfoActivity.this, R.string.delete_account_input_password, onInputPasswordOK, onNegariveClick, true);
			inputPassword.show();
		}
	};
	CustomEditTextDialog inputPassword;

	View.OnClickListener onInputPasswordOK = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			inputPassword.dismiss();

			startProgress();
			// Sends the password typed into the dialog; on success the user is sent to the login
			// screen with LOGOUT, otherwise a retry message is shown.
			userAgent.deleteAccount(inputPassword.getText(), new OnUserAgentListener() {
				@Override
				public void onUserAgentListener(UserAgent.UserAgentType type, boolean result, Object object) {
					if(result){
						showToast(R.string.delete_account_done);
						startLoginActivity(LOGOUT);
					} else {
						showToast(R.string.try_again);
					}
					stopProgress();
				}
			});
		}
	};

	/**
	 * Shared cancel action for both deletion dialogs; the null checks cover a cancel from the
	 * first dialog before the password dialog has ever been created.
	 */
	View.OnClickListener onNegariveClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(deleteConfirm != null) {
				deleteConfirm.dismiss();
			}
			if(inputPassword != null) {
				inputPassword.dismiss();
			}
		}
	};

	private void deleteAccount() {
		deleteConfirm = new CustomCheckBoxDialog(this, R.string.delete_account, R.string.delete_account_desc, onDeleteConfirmOK, onNegariveClick, false);
		deleteConfirm.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
