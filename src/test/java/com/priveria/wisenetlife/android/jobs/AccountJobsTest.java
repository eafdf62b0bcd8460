/*
 * Drives the app's account flows end to end in Robolectric: sign-up, verification mail, login
 * refusals, remembered password, password reset and forced logouts. Each test builds its own
 * AppHost, often makes a fresh account on the backend through Account, then walks the screens by
 * typing and clicking. It checks screen text, dialogs, saved preferences and the mails the backend
 * records. Every wait runs the host's step loop, which idles the main looper and follows started
 * and finished activities until the condition holds or the timeout throws. The private helpers at
 * the end read views, dialogs and string resources, and count mails and notice popups.
 */
package com.priveria.wisenetlife.android.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.IntroActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.login.CreateAccountActivity;
import com.priveria.wisenetlife.android.activity.login.EmailAuthActivity;
import com.priveria.wisenetlife.android.activity.login.FindPasswordActivity;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.activity.welcome.WelcomeActivity;
import com.priveria.wisenetlife.android.common.CustomEmergencyDialog;
import com.priveria.wisenetlife.android.common.NoticePopupDialog;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The application's background clock reads the device clock (System.currentTimeMillis), which the host moves on. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.priveria.wisenetlife.android.WisenetLifeApplication")
public class AccountJobsTest {

    @Test
    public void signUpVerifyAndLoginReachDeviceList() {
        AppHost host = new AppHost(null);
        // toDeviceList covers sign-up, verification, login, the notice popup and the welcome
        // guide; any screen that fails to appear throws from waitFor, naming the screen it was on,
        // so a non-null result is the whole check.
        assertNotNull(Account.toDeviceList(host));
    }

    @Test
    public void firstStartShowsEmergencyNoticeThenAsksForAccount() {
        AppHost host = new AppHost(null);
        // The emergency notice is set on the backend before launch so the intro sees it on its
        // first start; the finally block removes it even when an assertion fails, so later tests
        // start without it.
        Account.stub("POST", "/stub/emergency", "{\"title\":\"Maintenance\",\"body\":\"The service stops tonight.\",\"time\":\"01:00 - 03:00\"}");
        try {
            IntroActivity intro = (IntroActivity) host.launch();
            host.waitUntil("emergency notice", 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomEmergencyDialog);
            assertEquals("Maintenance", dialogText(R.id.txTitle));
            assertEquals("The service stops tonight.", dialogText(R.id.txContent1));
            assertEquals("01:00 - 03:00", dialogText(R.id.txContent2));
            // While the notice shows, the first-install question stays hidden; pressing the
            // dialog's left button is what makes it visible.
            assertFalse(intro.findViewById(R.id.layFirstInstallationLayout).isShown());
            host.clickInDialog(R.id.btnLeft);
            assertTrue(intro.findViewById(R.id.layFirstInstallationLayout).isShown());
        } finally {
            Account.stub("DELETE", "/stub/emergency");
        }
        host.click(R.id.btnIntroNo);
        host.waitFor(LoginActivity.class, 10000);

        // next start: no notice, no question, straight to login
        Dialog notice = ShadowDialog.getLatestDialog();
        // The last dialog of the first run is kept; after closeAll and a relaunch, assertSame
        // proves the second start created no new dialog, neither notice nor question.
        host.closeAll();
        host.launch();
        host.waitFor(LoginActivity.class, 10000);
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void signUpChecksFieldsResendsMailAndRefusesTakenAddress() {
        AppHost host = new AppHost(null);
        host.launch();
        host.waitUntil("first install buttons", 10000, () -> host.current().findViewById(R.id.btnIntroYes).isShown());
        host.click(R.id.btnIntroYes);
        CreateAccountActivity create = host.waitFor(CreateAccountActivity.class, 10000);

        // Each type call replaces the whole field and takes one host step, so the description line
        // read next reflects validation of exactly that value.
        host.type(R.id.etCreateAccountId, "user@example");
        assertEquals(str(R.string.pattern_error_invalid_email), text(create, R.id.tvCreateAccountIdDesc));
        host.type(R.id.etCreateAccountId, "kim_lee+cam@mail.example.co.kr");
        assertEquals("", text(create, R.id.tvCreateAccountIdDesc));
        host.type(R.id.etCreateAccountId, "ab12@cd.ef");
        assertEquals("", text(create, R.id.tvCreateAccountIdDesc));
        // Password rules one at a time: a password equal to the address gets the same-as-email
        // message, Camera24 with 8 characters is outside 10 to 15, and Camera1234x holds the run
        // 1234.
        host.type(R.id.petCreateAccountPw, "ab12@cd.ef");
        assertEquals(str(R.string.pattern_error_same_email), text(create, R.id.tvCreateAccountPwDesc));
        host.type(R.id.petCreateAccountPw, "Camera24");
        assertEquals(str(R.string.pattern_error_character_10_15), text(create, R.id.tvCreateAccountPwDesc));
        host.type(R.id.petCreateAccountPw, "Camera1234x");
        assertEquals(str(R.string.pattern_error_repeated), text(create, R.id.tvCreateAccountPwDesc));
        // A space is refused with a toast and the field keeps its previous value, which is why the
        // following assert still reads Camera1234x.
        host.type(R.id.petCreateAccountPw, "Camera 2468x");
        assertEquals(str(R.string.pattern_error_input_char), ShadowToast.getTextOfLatestToast());
        assertEquals("Camera1234x", text(create, R.id.petCreateAccountPw));
        // 1, 0, 3, 4 is no run of characters
        host.type(R.id.petCreateAccountPw, "Spring1034x");
        // An accepted password leaves a single space in the description, not an empty string, so
        // the comparison is with a space.
        assertEquals(" ", text(create, R.id.tvCreateAccountPwDesc));
        host.type(R.id.petCreateAccountPw, Account.PASSWORD);
        host.type(R.id.petCreateAccountPwConfirm, Account.PASSWORD + "y");
        assertEquals(str(R.string.pattern_error_not_match), text(create, R.id.tvCreateAccountPwDesc));
        host.type(R.id.petCreateAccountPwConfirm, Account.PASSWORD);
        assertEquals(" ", text(create, R.id.tvCreateAccountPwDesc));
        String email = Account.newEmail();
        host.type(R.id.etCreateAccountId, email);
        // The create button stays disabled after the address and passwords are valid and after the
        // first clause; only the second accepted clause enables it.
        assertFalse(create.findViewById(R.id.btnCreateAccountCreate).isEnabled());
        Account.acceptClause(host, R.id.layCreateAccountTerm);
        assertFalse(create.findViewById(R.id.btnCreateAccountCreate).isEnabled());
        Account.acceptClause(host, R.id.layCreateAccountPrivacy);
        assertTrue(create.findViewById(R.id.btnCreateAccountCreate).isEnabled());
        host.click(R.id.btnCreateAccountCreate);

        // verification: the mail goes out at once and again on request; then back to login
        EmailAuthActivity auth = host.waitFor(EmailAuthActivity.class, 15000);
        assertTrue(text(auth, R.id.tvEmailCert).contains(email));
        assertEquals(str(R.string.email_verify_send), nextDialog(host));
        // mails counts the mails the backend recorded for the address; pressing resend must add
        // exactly one.
        int mails = mails(email);
        host.click(R.id.tvEmailCertAgain);
        assertEquals(str(R.string.email_verify_send), nextDialog(host));
        assertEquals(mails + 1, mails(email));
        host.click(R.id.btnEmailAuthLogin);
        LoginActivity login = host.waitFor(LoginActivity.class, 10000);
        // Leaving verification for login carries the address over but not the password.
        assertEquals(email, text(login, R.id.etLoginId));
        assertEquals("", text(login, R.id.petLoginPassword));

        // the same address again
        host.click(R.id.btnCreateAccount);
        create = host.waitFor(CreateAccountActivity.class, 10000);
        host.type(R.id.etCreateAccountId, email);
        host.type(R.id.petCreateAccountPw, Account.PASSWORD);
        host.type(R.id.petCreateAccountPwConfirm, Account.PASSWORD);
        Account.acceptClause(host, R.id.layCreateAccountTerm);
        Account.acceptClause(host, R.id.layCreateAccountPrivacy);
        host.click(R.id.btnCreateAccountCreate);
        // create was reassigned above, so the lambda captures this effectively final copy instead.
        CreateAccountActivity again = create;
        host.waitUntil("address taken", 10000,
                () -> str(R.string.error_exist_email).equals(text(again, R.id.tvCreateAccountIdDesc)));
        // The refusal keeps the user on the same CreateAccountActivity instance instead of moving
        // on to verification.
        assertSame(create, host.current());
    }

    @Test
    public void loginRefusalsShowTheirMessages() {
        // The account is made on the backend without the app and left unverified.
        String email = Account.create(false);
        AppHost host = new AppHost(null);
        toLogin(host);

        // An unknown address gets the same message as a wrong password.
        Account.login(host, "nobody-" + email, Account.PASSWORD);
        assertEquals(str(R.string.error_email_or_password), nextDialog(host));

        // right password, address not verified yet
        Account.login(host, email, Account.PASSWORD);
        EmailAuthActivity auth = host.waitFor(EmailAuthActivity.class, 10000);
        assertEquals(str(R.string.email_auth_fail), text(auth, R.id.tvEmailCert));
        assertTrue(text(auth, R.id.tvEmailCertDesc).contains(email));
        host.click(R.id.btnEmailAuthLogin);

        // Four wrong passwords (i from 1 to 4) each give the plain refusal; the fifth gives the
        // lock message formatted with 30, and the app stays on login.
        for (int i = 1; i < 5; i++) {
            Account.login(host, email, "Wrong24680x");
            assertEquals(str(R.string.error_email_or_password), nextDialog(host));
        }
        Account.login(host, email, "Wrong24680x");
        assertEquals(String.format(str(R.string.error_account_lock), "30"), nextDialog(host));
        assertTrue(host.current() instanceof LoginActivity);
    }

    @Test
    public void rememberedPasswordLogsInAtNextStartUntilLogout() {
        String email = Account.create(true);
        AppHost host = new AppHost(null);
        LoginActivity login = toLogin(host);
        // On a fresh install the remember box starts checked.
        assertTrue(((CheckBox) login.findViewById(R.id.cbAutoLogin)).isChecked());
        Account.login(host, email, Account.PASSWORD);
        host.waitUntil("notice popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof NoticePopupDialog);
        // The popup's checkbox is ticked before OK; after the relaunch below, notices() must still
        // be 1, so the popup was not shown a second time.
        host.clickInDialog(R.id.cbNoticePopup);
        host.clickInDialog(R.id.btnNoticePopupOk);
        WelcomeActivity welcome = host.waitFor(WelcomeActivity.class, 20000);
        ((ViewPager) welcome.findViewById(R.id.welcome_pager)).setCurrentItem(3);
        // The page change reaches the indicators through the looper, so the host runs half a
        // second first; page 3 must select indicator 3 and deselect indicator 0.
        host.run(500);
        assertTrue(welcome.findViewById(R.id.ivIndicatorSelector3).isSelected());
        assertFalse(welcome.findViewById(R.id.ivIndicatorSelector0).isSelected());
        host.click(R.id.btnStart);
        host.waitFor(DeviceListActivity.class, 10000);
        // The remembered password sits under user_password in the aio preferences; it must be
        // non-empty and must not equal the typed text.
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("aio", Context.MODE_PRIVATE)
                .getString("user_password", "");
        assertFalse(saved.isEmpty());
        assertNotEquals(Account.PASSWORD, saved);

        // next start: logs in by itself, no notice (not again), no welcome (seen)
        host.closeAll();
        host.launch();
        host.waitFor(DeviceListActivity.class, 20000);
        // After closeAll and launch the app reaches the device list by itself, with no login
        // screen to pass.
        assertEquals(1, notices());

        // logout from the drawer; then log in with the box unchecked
        host.click(R.id.ibTitleMenu);
        host.click(R.id.btnLogout);
        // Logout asks for confirmation; the left button confirms, and login then shows the address
        // with an empty password.
        assertEquals(str(R.string.do_logout), dialogText(R.id.txContent));
        host.clickInDialog(R.id.btnLeft);
        login = host.waitFor(LoginActivity.class, 10000);
        assertEquals(email, text(login, R.id.etLoginId));
        assertEquals("", text(login, R.id.petLoginPassword));
        // Clicking the box unchecks it, so this login is not remembered: after the next relaunch
        // the app waits on login for a second and stays on that same instance.
        host.click(R.id.cbAutoLogin);
        Account.login(host, email, Account.PASSWORD);
        host.waitFor(DeviceListActivity.class, 20000);

        host.closeAll();
        host.launch();
        login = host.waitFor(LoginActivity.class, 10000);
        host.run(1000);
        assertSame(login, host.current());
        assertEquals(email, text(login, R.id.etLoginId));
        assertEquals("", text(login, R.id.petLoginPassword));
        assertFalse(((CheckBox) login.findViewById(R.id.cbAutoLogin)).isChecked());
    }

    @Test
    public void findPasswordMailsKnownAddressAndRefusesUnknown() throws Exception {
        String email = Account.create(true);
        AppHost host = new AppHost(null);
        toLogin(host);
        host.click(R.id.tvLoginForgetIdPw);
        host.waitFor(FindPasswordActivity.class, 10000);
        host.type(R.id.etFindId, "nobody-" + email);
        host.click(R.id.btnFindSend);
        // An address the backend does not know is refused with a message dialog, and the screen
        // stays on password finding for the next try.
        assertEquals(str(R.string.error_email), nextDialog(host));
        host.type(R.id.etFindId, email);
        host.click(R.id.btnFindSend);
        assertEquals(str(R.string.find_password_send_email), nextDialog(host));
        // The backend's mail list for the address must hold a reset mail; the check is a substring
        // match on the quoted value.
        assertTrue(Account.stub("GET", "/stub/mails?email=" + URLEncoder.encode(email, "UTF-8")).contains("\"reset\""));
        host.click(R.id.btnFindCancel);
        host.waitFor(LoginActivity.class, 5000);
    }

    @Test
    public void forcedLogoutsReturnToLogin() throws Exception {
        String email = Account.create(true);
        AppHost host = new AppHost(null);
        toLogin(host);
        // Same path as Account.toDeviceList, but for an account made without the app; the back
        // press leaves the welcome guide for the device list.
        Account.login(host, email, Account.PASSWORD);
        host.waitUntil("notice popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof NoticePopupDialog);
        host.clickInDialog(R.id.cbNoticePopup);
        host.clickInDialog(R.id.btnNoticePopupOk);
        host.waitFor(WelcomeActivity.class, 20000);
        host.current().onBackPressed();
        host.waitFor(DeviceListActivity.class, 20000);

        // the same account logs in on another phone
        anotherPhoneLogsIn(email);
        // The other phone's retained connection message carries a different uuid; the app answers
        // by opening login with LoginFlag 300 and the multi-login message, and pressing Login
        // reaches the device list again.
        LoginActivity login = host.waitFor(LoginActivity.class, 15000);
        assertEquals(300, login.getIntent().getIntExtra("LoginFlag", 0));
        assertEquals(str(R.string.duplication_multi_login), nextDialog(host));
        host.click(R.id.btnLogin);
        host.waitFor(DeviceListActivity.class, 20000);

        // more than 10 minutes away; OK logs in again with the remembered password
        host.background(11 * 60 * 1000);
        // background stops the top screen and moves the looper clock 11 minutes before resuming;
        // the app then opens login with LoginFlag 400, and after OK it logs in by itself with the
        // remembered password.
        login = host.waitFor(LoginActivity.class, 10000);
        assertEquals(400, login.getIntent().getIntExtra("LoginFlag", 0));
        assertEquals(str(R.string.force_logout), nextDialog(host));
        host.waitFor(DeviceListActivity.class, 20000);

        // the session is gone when a screen asks for the token
        UserAgent.getInstance().releaseUserInfo(null);
        // With the user info released, opening My plan needs the token and lands on login with
        // LoginFlag 401, the address and the remembered password filled in.
        host.click(R.id.ibTitleMenu);
        host.click(R.id.btnMyPlan);
        login = host.waitFor(LoginActivity.class, 10000);
        assertEquals(401, login.getIntent().getIntExtra("LoginFlag", 0));
        assertEquals(email, text(login, R.id.etLoginId));
        assertEquals(Account.PASSWORD, text(login, R.id.petLoginPassword));
    }

    /** From a fresh install's intro to the login screen ("No, log in"). */
    private static LoginActivity toLogin(AppHost host) {
        host.launch();
        // The intro shows its question buttons only after it finishes starting, so the wait runs
        // until btnIntroNo is visible; later starts skip this question, as the first test shows.
        host.waitUntil("first install buttons", 10000, () -> host.current().findViewById(R.id.btnIntroNo).isShown());
        host.click(R.id.btnIntroNo);
        return host.waitFor(LoginActivity.class, 10000);
    }

    /** Another install logs the account in: it takes a token and leaves its own uuid on the user's connection topic. */
    private static void anotherPhoneLogsIn(String email) throws Exception {
        // The token comes from the backend's password grant; its userId and access_token become
        // the MQTT user name and password.
        JSONObject token = new JSONObject(Account.stub("POST", "/v1.0/oauth2/token?grant_type=password&username="
                + URLEncoder.encode(email, "UTF-8") + "&password=" + Account.PASSWORD));
        MqttClient phone = new MqttClient("ssl://mqtt.prod.backend.example:8883", "another-phone", new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(token.getString("userId"));
        options.setPassword(token.getString("access_token").toCharArray());
        phone.connect(options);
        String payload = "{\"command\":\"userConnection\",\"type\":\"user\",\"tid\":null,\"message\":{\"uuid\":\"another-phone\","
                + "\"clientType\":\"android\",\"client\":\"" + email + "\"}}";
        // Published with QoS 2 and the retained flag, so a client subscribing to the topic
        // afterwards still receives it, whenever the app subscribes.
        phone.publish("users/" + token.getString("userId") + "/connection", payload.getBytes("UTF-8"), 2, true);
        phone.disconnect();
        phone.close();
    }

    /** Waits for a message dialog, reads it and presses its (left) OK button. */
    private static String nextDialog(AppHost host) {
        // Only the latest dialog is checked; it must be showing and have a txContent view, so a
        // dialog already dismissed by an earlier call makes this wait for a new one, and dialogs
        // without that view never match.
        host.waitUntil("a message dialog", 15000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.txContent) != null;
        });
        String message = dialogText(R.id.txContent);
        host.clickInDialog(R.id.btnLeft);
        return message;
    }

    /**
     * Reads a TextView of the dialog shown last; it fails if no dialog was shown or the view is
     * not in it.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Reads the current text of a TextView on the given activity, which must still hold that view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * Counts every NoticePopupDialog shown during the test, across closeAll and relaunches, since
     * the shown-dialog list is not cleared between them.
     */
    private static int notices() {
        int count = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof NoticePopupDialog) {
                count++;
            }
        }
        return count;
    }

    private static int mails(String email) {
        try {
            String list = Account.stub("GET", "/stub/mails?email=" + URLEncoder.encode(email, "UTF-8"));
            // Splitting with limit -1 keeps trailing empty pieces, so n occurrences of the quoted
            // key kind give n+1 pieces: two mails give 3 pieces and a count of 2, and a list with
            // no mails gives 1 piece and 0.
            return list.split("\"kind\"", -1).length - 1;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }
}
