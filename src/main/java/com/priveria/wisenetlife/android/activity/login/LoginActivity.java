/*
 * Drives sign-in. On creation it reads a LoginFlag extra and then does one of five things:
 * finishes, opens account creation, refills the form after a logout, forwards a push-launched
 * session, or prefills stored credentials and clicks Login itself when auto-login is on. A Login
 * click passes a Wi-Fi check, then runs a chain of asynchronous callbacks: login, push-token
 * upload, user configuration and MQTT binding. On one binding branch a background request fetches
 * a popup body and index. That index, or a board notice's article id, is compared with the stored
 * "not show" value to decide whether a notice dialog appears before moving on to the welcome or
 * device list screen.
 */
package com.priveria.wisenetlife.android.activity.login;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseApplication;
import com.priveria.libs.hbird.auth.OnUserAgentListener;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.auth.UserInfo;
import com.priveria.libs.hbird.board.BoardManager;
import com.priveria.libs.hbird.board.OnBoardManagerListener;
import com.priveria.libs.hbird.board.model.BoardDataInfo;
import com.priveria.libs.hbird.net.http.model.ConfigUserModel;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.OnMqttClientListener;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;
import com.priveria.wisenetlife.android.FCMRegisterIDService;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.welcome.WelcomeActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.ErrorInfo;
import com.priveria.wisenetlife.android.common.NoticePopupDialog;
import com.priveria.wisenetlife.android.common.ReceivePushMessage;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.widget.PasswordEditText;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONObject;

public class LoginActivity extends RootActivity {
	final static int REQUEST_RESULT_CREATEACCOUNT = 1;
	final static int REQUEST_RESULT_LOGIN = 2;

	EditText etLoginId;
	PasswordEditText petLoginPassword;
	Button btnLogin;
	TextView tvLoginForgetIdPw;
	CheckBox cbAutoLogin;
	Button btnCreateAccount;
	private NoticePopupDialog noticePopupDialog;
	private CustomCheckBoxDialog wifiCheckDialog;
	/**
	 * Launch mode read from the "LoginFlag" extra; 0 means none, and init resets it to 0 after one
	 * pass so the mode is acted on only once.
	 */
	private int getFlag;
	/**
	 * Credentials loaded from SavePreferences in init and checked there before an automatic login
	 * click; doLogin itself reads the form fields, not these.
	 */
	public String username = "";
	public String password = "";
	boolean isAutoLogin = false;

	/**
	 * Set only for a push launch; startWelcommOrLoginActivity forwards rpm with the flag once and
	 * then clears it.
	 */
	boolean isPushLogin = false;
	private ReceivePushMessage rpm;
	final UserAgent userAgent = UserAgent.getInstance();

	/**
	 * Pressing Done on the password keyboard takes the same path as tapping Login; returning false
	 * leaves the keyboard's default handling in place.
	 */
	TextView.OnEditorActionListener onEditAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			LOG.d("EditAction", "   :   " ,actionId);

			if(actionId == EditorInfo.IME_ACTION_DONE){
				btnLogin.callOnClick();
			}
			return false;
		}
	};

	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.tvLoginForgetIdPw: {
					startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class));
					break;
				}

				case R.id.btnCreateAccount: {
					Intent intent = new Intent(LoginActivity.this, CreateAccountActivity.class);
					startActivity(intent);
					break;
				}

				case R.id.btnLogin: {
					checkWifi();
					break;
				}
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Drops any MQTT connections the manager still holds before a new session is built on this
		// screen.
		MqttManager.getInstance().releaseAll();
		setContentView(R.layout.activity_login);

		getFlag = 0;
		isPushLogin = false;

		Intent intent = getIntent();
		if(intent != null){
			// A missing extra yields 0, which init treats as a normal launch using stored
			// credentials.
			getFlag = intent.getIntExtra("LoginFlag", 0);

			if(getFlag == PUSHEVENT){
				rpm = (ReceivePushMessage) intent.getSerializableExtra("REC_CLASS");
				isPushLogin = true;
			}
		}

		etLoginId = findViewById(R.id.etLoginId);
		petLoginPassword = findViewById(R.id.petLoginPassword);
		petLoginPassword.setOnEditorActionListener(onEditAction);

		btnLogin = findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(onClick);
		tvLoginForgetIdPw = findViewById(R.id.tvLoginForgetIdPw);
		tvLoginForgetIdPw.setOnClickListener(onClick);

		cbAutoLogin = findViewById(R.id.cbAutoLogin);
		btnCreateAccount = findViewById(R.id.btnCreateAccount);
		btnCreateAccount.setOnClickListener(onClick);

		checkEditTextInput(btnLogin, etLoginId, petLoginPassword);

		// Must run after the views are bound, since init fills the fields, sets the checkbox and
		// may click btnLogin.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (noticePopupDialog != null && noticePopupDialog.isShowing()) {
			noticePopupDialog.dismiss();
		}
		if (wifiCheckDialog != null && wifiCheckDialog.isShowing()) {
			wifiCheckDialog.dismiss();
		}
		if (logoutDialog != null && logoutDialog.isShowing()) {
			logoutDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		appFinishToast();
	}

	private void setIdPassword(String id, String password) {
		etLoginId.setText(id);
		petLoginPassword.setText(password);

		// Focus goes to the first field still needing input: the ID when it is empty, otherwise
		// the password.
		if (StringUtil.isEmpty(id)) {
			etLoginId.requestFocus();
		} else {
			petLoginPassword.requestFocus();
		}
	}

	private void init(){
			if(getFlag != 0 && getFlag == EXIT){
				this.finish();
			}else if(getFlag != 0 && getFlag == NEWACCOUNT){
				startActivity(new Intent(this, CreateAccountActivity.class));
			} else if(getFlag != 0
					&& (getFlag == LOGOUT || getFlag == DUPLILOGOUT
					|| getFlag == FORCELOGOUT || getFlag == LOGOUTUNKNOWN)){
				// After any of the four logout kinds the stored ID is restored. The stored
				// password is wiped for LOGOUT or when auto-login is off, so in those cases the
				// password field comes back empty.
				isAutoLogin = SavePreferences.getAutoLogin();
				username = SavePreferences.getUserId();
				cbAutoLogin.setChecked(isAutoLogin);
				if(getFlag == LOGOUT || !isAutoLogin){
					SavePreferences.setUserPassword("");
				}
				password = SavePreferences.getUserPassword();
				setIdPassword(username, password);
				if(getFlag == DUPLILOGOUT){
					// The old dialog is dismissed before the field is replaced, so no earlier
					// dialog stays on screen without a reference.
					if (logoutDialog != null) {	logoutDialog.dismiss(); }
					logoutDialog = new CustomCheckBoxDialog(this, R.string.duplication_multi_login, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logoutDialog.dismiss();
						}
					}, false);

					// A failure while showing is printed instead of stopping init.
					try {
						logoutDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}else if(getFlag == FORCELOGOUT){
					if (logoutDialog != null) { logoutDialog.dismiss(); }
					logoutDialog = new CustomCheckBoxDialog(this, R.string.force_logout, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							logoutDialog.dismiss();

							// Closing this notice logs in again by itself only when auto-login is
							// on and both stored values are non-empty. For FORCELOGOUT the
							// password survives only if auto-login was on.
							if (isAutoLogin && !username.isEmpty() && !password.isEmpty()) {
								hideKeyboard();
								btnLogin.requestFocus();
								btnLogin.performClick();
							}
						}
					}, false);

					logoutDialog.show();
				}
			} else if (getFlag != 0 && getFlag == PUSHEVENT
					&& UserAgent.getInstance().getUserNoErrorHandle() != null){
					UserInfo userInfo = UserAgent.getInstance().getUserInfo();
					if(userInfo != null){

						if(userInfo.getIsVerifiedEmail()){
							startWelcommOrLoginActivity();
						} else {
							Intent intentP = new Intent(this, EmailAuthActivity.class);
							intentP.putExtra("VERIFY_TYPE", 2);
							intentP.putExtra("EMAIL_ADDRESS", userInfo.getId());
							startActivity(intentP);
						}

					}
			} else {
				// Normal launch: the password is preloaded only when auto-login is stored as on,
				// and then Login is clicked for the user when both stored values are non-empty.
				isAutoLogin = SavePreferences.getAutoLogin();
				username = SavePreferences.getUserId();
				if(isAutoLogin){
					password = SavePreferences.getUserPassword();
				}
				cbAutoLogin.setChecked(isAutoLogin);

				setIdPassword(username, password);

				if (isAutoLogin && !username.isEmpty() && !password.isEmpty()) {
					hideKeyboard();
					btnLogin.requestFocus();
					btnLogin.performClick();
				}

			}

			getFlag = 0;
	}

	/**
	 * The ID is saved before the request, so it is kept even if login fails; the password and
	 * auto-login choice are saved only on success. A failure result is an Object[] whose first
	 * item is the error number. For a locked account, the second item is the wait text formatted
	 * into the message.
	 */
	private void doLogin() {
		startProgress();

		final String id = etLoginId.getText().toString();
		SavePreferences.setUserId(id);

		final String pwd = petLoginPassword.getText().toString();

		userAgent.login(id, pwd, new OnUserAgentListener() {
			@Override
			public void onUserAgentListener(UserAgent.UserAgentType userAgentType, boolean isSuccess, Object returnResult) {
				if (isSuccess) {
					UserInfo userInfo = (UserInfo) returnResult;
					userInfo.setDoneLogin(true);
					SavePreferences.setAutoLogin(cbAutoLogin.isChecked());
					SavePreferences.setUserPassword(pwd);
					// An unverified email ends the chain here, so the progress is stopped before
					// verification opens.
					if(userInfo.getIsVerifiedEmail()){
						putPushToken();
					} else {
						Intent intentP = new Intent(LoginActivity.this, EmailAuthActivity.class);
						intentP.putExtra("VERIFY_TYPE", 2);
						intentP.putExtra("EMAIL_ADDRESS", id);
						stopProgress();
						startActivity(intentP);
					}

				} else {
					stopProgress();
					Object[] objects = (Object[]) returnResult;
					int errNo = (int) objects[0];
					// Invalid-argument errors are shown with the user-not-exists message rather
					// than a message of their own.
					if(ErrorInfo.ErrorType.HttpAccountLocked == ErrorInfo.getErrorType(errNo)){
						String waitTime = (String) objects[1];
						showCustomDialog(String.format(getString(ErrorInfo.ErrorType.HttpAccountLocked.getErrMessage()), waitTime));
					} else if(ErrorInfo.ErrorType.HttpInvalidArgument == ErrorInfo.getErrorType(errNo)){
						// ID, PASSWORD 틀림
						showCustomDialogErrorMsg(ErrorInfo.ErrorType.HttpUserNotExists);
					} else {
						showCustomDialogErrorMsg(errNo);
					}
				}
			}
		});
	}

	/**
	 * Refreshes the FCM token through a new service instance and uploads it. The next step runs
	 * whatever the upload result is, so a failed upload does not stop login.
	 */
	private void putPushToken() {
		FCMRegisterIDService fcm = new FCMRegisterIDService();
		fcm.onTokenRefresh();
		userAgent.putPushToken(fcm.getRegisterToken(), new OnUserAgentListener() {
			@Override
			public void onUserAgentListener(UserAgent.UserAgentType userAgentType, boolean isSuccess, Object returnResult) {
				doConfigUser();
			}
		});
	}

	/**
	 * Fetches the user config and binds MQTT to its TLS address. Any exception, including one from
	 * a null or wrong-type result, stops the progress and shows the connection error.
	 */
	private void doConfigUser() {
		userAgent.configUser(new OnUserAgentListener() {
			@Override
			public void onUserAgentListener(UserAgent.UserAgentType userAgentType, boolean isSuccess, Object returnResult) {

				try {
					final ConfigUserModel configUserModel = (ConfigUserModel) returnResult;
					BaseApplication app = (BaseApplication) getApplication();
					app.bindUserWithMqtt(configUserModel.mqtt.tls, new OnMqttClientListener() {
						@Override
						public void connectComplete(boolean isConnected, String ip) {
							LOG.e("doConfigUser", isConnected, ip);
							// Only reports for the configured TLS address can start the popup
							// fetch. A not-connected report starts it once per activity. A
							// connected report, or one for another address, just stops the
							// progress.
							if (ip.contains(configUserModel.mqtt.tls)) {
								if (!isConnected) {
									if(!isAdvertisShowed) {
										new AdvertisingAsyncTask().execute();
										isAdvertisShowed = true;
									}
								} else {
									stopProgress();
								}
							} else {
								stopProgress();
							}
						}

						@Override
						public void connectFail(String ip) {
							LOG.e("doConfigUser", ip);
							stopProgress();
							showCustomDialogErrorMsg(ErrorInfo.ErrorType.CONNERROR.getErrNum());
						}

						@Override
						public void connectionLost(Throwable cause) {
						}

						@Override
						public void messageArrived(String topic, MqttMessage message) {
						}

						@Override
						public void deliveryComplete(IMqttDeliveryToken token) {
						}

						@Override
						public void duplicatedLogin(String mac, MqttMessage message) {
						}
					});
				}catch (Exception e){
					e.printStackTrace();
					stopProgress();
					showCustomDialogErrorMsg(ErrorInfo.ErrorType.CONNERROR.getErrNum());
				}
			}
		});
	}

	/**
	 * Chooses the next screen: WelcomeActivity until the welcome-skip preference is set, otherwise
	 * DeviceListActivity with FCM_REFRESH_MODE. Push data is forwarded once, and finish closes the
	 * login screen.
	 */
	private void startWelcommOrLoginActivity(){
		Intent intentP;
		if(!SavePreferences.getWelcomeSkip()){
			intentP = new Intent(LoginActivity.this, WelcomeActivity.class);
		} else {
			intentP = new Intent(LoginActivity.this, DeviceListActivity.class);
			intentP.putExtra("FCM_REFRESH_MODE", true);
		}

		if (isPushLogin) {
			intentP.putExtra("LoginFlag", PUSHEVENT);
			intentP.putExtra("REC_CLASS", rpm);
			isPushLogin = false;
		}
		intentP.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentP);
		finish();
	}

	/**
	 * On Wi-Fi, login starts at once. Off Wi-Fi, a dialog asks first, unless an earlier OK stored
	 * the dialog's checkbox as ticked. Cancel only closes the dialog.
	 */
	private void checkWifi() {
		if (isWiFiConnected(getApplicationContext()) == false) {
			if (SavePreferences.getWifiCheck()) {
				doLogin();
			} else {
				View.OnClickListener wifiOkListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SavePreferences.setWifiCheck(wifiCheckDialog.getChecked());
						wifiCheckDialog.dismiss();
						doLogin();
					}
				};

				View.OnClickListener wifiCancelListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						wifiCheckDialog.dismiss();
					}
				};

				wifiCheckDialog = new CustomCheckBoxDialog(this, R.string.login_data_network_alarm, wifiOkListener, wifiCancelListener, true);
				wifiCheckDialog.show();
			}
		} else {
			doLogin();
		}
	}

	/**
	 * Index parsed from the popup response; it stays -1 when absent or unparsable, and it is also
	 * what the confirm handler stores.
	 */
	private int noticeIndex;

	/**
	 * Used when the popup index is not newer. The board notice is shown only if its articleId is
	 * above the stored "not show" id: stored 5 with article 7 shows it, while article 5 skips it.
	 * Ticking the box stores that id. Every path, including failure, ends in
	 * startWelcommOrLoginActivity, either at once or after confirm.
	 */
	private void getNoticeData() {
		BoardManager.getInstance().getPopupNotice(new OnBoardManagerListener() {
			@Override
			public void onBoardManagerListener(BoardManager.BoardManagerType boardManagerType, boolean isSuccess, Object returnResult) {
				stopProgress();
				if(returnResult != null && isSuccess){
					final BoardDataInfo boardDataInfo = (BoardDataInfo) returnResult;

					if (SavePreferences.getNoticePopupNotShow() < boardDataInfo.articleId) {
						View.OnClickListener confirmListener = new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (noticePopupDialog.getChecked()) {
									SavePreferences.setNoticePopupNotShow(boardDataInfo.articleId);
								}
								noticePopupDialog.dismiss();
								noticePopupDialog = null;

								startWelcommOrLoginActivity();
							}
						};

						noticePopupDialog = new NoticePopupDialog(LoginActivity.this, confirmListener, boardDataInfo.body);
						noticePopupDialog.show();
					} else {
						startWelcommOrLoginActivity();
					}
				} else {
					startWelcommOrLoginActivity();
				}
			}
		});
	}

	/**
	 * Set once the popup fetch has started, so repeated MQTT callbacks do not launch it again.
	 */
	boolean isAdvertisShowed = false;
	private class AdvertisingAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... arg0) {
			StringBuilder sb = new StringBuilder();
			HttpURLConnection conn = null;
			BufferedReader reader = null;
			try {
				String str = String.format("http://www.vendor.example/appl/cloud/ad_pop.do?langCd=%s", "EN");
				URL url = new URL(str);

				conn = (HttpURLConnection) url.openConnection();

				conn.setRequestMethod("POST");

				conn.setDoOutput(true);

				conn.setDoInput(true);

				conn.setUseCaches(false);

				conn.setDefaultUseCaches(false);

				conn.setConnectTimeout(3000);

				conn.setReadTimeout(3000);

				InputStream is = conn.getInputStream();

				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

				String line;

				// Each line gets a trailing newline; readLine returning null marks the end of the
				// stream.
				do {
					line = reader.readLine();

					if (line == null)
						break;

					sb.append(line + "\n");
				} while (true);
			} catch (Exception e) {
				LOG.d("NoticeAsync Exception");
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception e) {
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			return sb.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			stopProgress();

			noticeIndex = -1;
			String strNoticeBoDyMsg = "Notice";

			try {
				LOG.d("Intro Notice Popup : ", result);
				if(result != null && !result.isEmpty()){
					JSONObject jsonObject = new JSONObject(result);
					strNoticeBoDyMsg = jsonObject.getString("body");

					try {
						noticeIndex = jsonObject.getInt("idx");
					} catch (Exception e) {
					}
				}
			} catch (Exception e) {
			}

			if(SavePreferences.getNoticePopupNotShow() < noticeIndex){
				View.OnClickListener confirmListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (noticePopupDialog.getChecked()) {
							SavePreferences.setNoticePopupNotShow(noticeIndex);
						}
						noticePopupDialog.dismiss();
						noticePopupDialog = null;

						startWelcommOrLoginActivity();
					}
				};
				// Any dialog already open is closed first, so the field refers only to the new one
				// that the confirm handler reads.
				if (noticePopupDialog != null) {
					noticePopupDialog.dismiss();
					noticePopupDialog = null;
				}

				noticePopupDialog = new NoticePopupDialog(LoginActivity.this, confirmListener, strNoticeBoDyMsg);
				try {
					noticePopupDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				getNoticeData();
			}
		}
	}

	private CustomCheckBoxDialog logoutDialog;
	
}
