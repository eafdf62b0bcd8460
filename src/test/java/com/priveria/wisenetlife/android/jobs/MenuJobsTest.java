/*
 * Robolectric tests that drive the app's menu screens as a user would: user info (password change,
 * account deletion, terms), My plan with its cloud channel picker, help, notices, app info, and
 * push handling. Each test builds a fresh AppHost and logs in to the camera list with
 * Account.toDeviceList before doing anything else, because the drawer helper starts from that
 * list's title bar. Screen changes are followed with host.waitFor and host.waitUntil, and dialogs
 * and toasts are read through Robolectric shadows. Some tests also call the backend directly over
 * HTTP with a second token, so they can change server state between the app's own steps.
 */
package com.priveria.wisenetlife.android.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.firebase.messaging.RemoteMessage;
import com.priveria.wisenetlife.android.FCMReceiveService;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.activity.menu.HelpActivity;
import com.priveria.wisenetlife.android.activity.menu.InfoActivity;
import com.priveria.wisenetlife.android.activity.menu.NoticeActivity;
import com.priveria.wisenetlife.android.activity.menu.TermsContentsActivity;
import com.priveria.wisenetlife.android.activity.menu.TermsInfoActivity;
import com.priveria.wisenetlife.android.activity.menu.UserInfoActivity;
import com.priveria.wisenetlife.android.activity.menu.myplan.CloudChannelListActivity;
import com.priveria.wisenetlife.android.activity.menu.myplan.MyPlanActivity;
import com.priveria.wisenetlife.android.common.CustomCheckBoxDialog;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.common.NoticePopupDialog;
import com.priveria.wisenetlife.android.common.ReceivePushMessage;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.host.Account;
import com.priveria.wisenetlife.android.host.AppHost;
import com.priveria.wisenetlife.android.host.Devices;
import com.priveria.wisenetlife.android.widget.PasswordEditText;

import org.junit.Test;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {
    /**
     * Password the change test switches the account to and then logs in with; it must differ from
     * Account.PASSWORD and pass the rules that passwordChangeRules checks for the save button.
     */
    private static final String NEW_PASSWORD = "Camera1357y";

    @Test
    public void changePasswordThenLoginWithNewOne() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        UserInfoActivity info = openUserInfo(host);
        // The email is read now because after a successful change the app ends on the login
        // screen, and the test needs the email to sign in again.
        String email = ((TextView) info.findViewById(R.id.tvUserInfoEmail)).getText().toString();
        host.click(R.id.layUserInfoPassword);
        host.type(R.id.petUserInfoCurrentPassword, Account.PASSWORD);
        host.type(R.id.petUserInfoChangePassword, NEW_PASSWORD);
        host.type(R.id.petUserInfoChangePasswordCheck, NEW_PASSWORD);
        host.click(R.id.btnTitleRight);
        // Checking isShowing as well as the type keeps an earlier, already dismissed CustomDialog
        // from satisfying the wait.
        host.waitUntil("success dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.change_success), dialogText(R.id.txContent));
        // The success dialog's left button must lead to LoginActivity within 10 seconds, or the
        // next wait fails.
        host.clickInDialog(R.id.btnLeft);
        host.waitFor(LoginActivity.class, 10000);
        loginToList(host, email, NEW_PASSWORD);
    }

    @Test
    public void passwordChangeRules() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        openUserInfo(host);
        host.click(R.id.layUserInfoPassword);
        // The save button is looked up once, and its enabled state is checked after each set of
        // typing, so it has to follow the field contents live.
        View save = host.current().findViewById(R.id.btnTitleRight);
        host.type(R.id.petUserInfoCurrentPassword, Account.PASSWORD);
        // the sign-up rules: too short, then the current one again
        host.type(R.id.petUserInfoChangePassword, "Cam12");
        host.type(R.id.petUserInfoChangePasswordCheck, "Cam12");
        // "Cam12" is five characters, so save stays disabled even though both new-password fields
        // match.
        assertFalse(save.isEnabled());
        host.type(R.id.petUserInfoChangePassword, Account.PASSWORD);
        host.type(R.id.petUserInfoChangePasswordCheck, Account.PASSWORD);
        // Reusing the current password as the new one also keeps save disabled.
        assertFalse(save.isEnabled());
        // a wrong current password is refused by the server
        host.type(R.id.petUserInfoCurrentPassword, "Wrong24680x");
        host.type(R.id.petUserInfoChangePassword, NEW_PASSWORD);
        host.type(R.id.petUserInfoChangePasswordCheck, NEW_PASSWORD);
        // Only here is the new password valid, so the later refusal comes from the server: an
        // error_password toast, and the screen stays on UserInfoActivity.
        assertTrue(save.isEnabled());
        host.click(R.id.btnTitleRight);
        host.waitUntil("wrong password toast", 10000, () -> text(R.string.error_password).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof UserInfoActivity);
    }

    /** On a right-to-left phone the eye sits at the password field's left end, and a tap on it shows the password. */
    @Test
    @Config(qualifiers = "ar")
    public void passwordEyeAtTheLeftEndRightToLeft() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        openUserInfo(host);
        host.click(R.id.layUserInfoPassword);
        PasswordEditText field = host.current().findViewById(R.id.petUserInfoCurrentPassword);
        long t = SystemClock.uptimeMillis();
        // Half the left compound padding is a point inside the drawable area at the field's left
        // edge, where the eye sits under a right-to-left layout.
        float x = field.getCompoundPaddingLeft() / 2f;
        // A DOWN event and an UP event 50 ms later at the same point (y = 10, meta state 0) make a
        // tap that the field handles itself.
        field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        // A null transformation method means the text is no longer masked.
        assertNull(field.getTransformationMethod());
    }

    @Test
    public void deleteAccountAsksPasswordAndRemovesAccount() throws IOException {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        UserInfoActivity info = openUserInfo(host);
        String email = ((TextView) info.findViewById(R.id.tvUserInfoEmail)).getText().toString();
        // The first attempt uses a wrong password; the app must show the try_again toast and keep
        // the user on UserInfoActivity.
        deleteWithPassword(host, "Wrong24680x");
        host.waitUntil("retry toast", 10000, () -> text(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(host.current() instanceof UserInfoActivity);
        deleteWithPassword(host, Account.PASSWORD);
        host.waitFor(LoginActivity.class, 10000);
        assertEquals(text(R.string.delete_account_done), ShadowToast.getTextOfLatestToast());
        // Logging in again with the same email must now fail with the error_email_or_password
        // dialog and stay on the login screen.
        Account.login(host, email, Account.PASSWORD);
        host.waitUntil("login error", 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(text(R.string.error_email_or_password), dialogText(R.id.txContent));
        assertTrue(host.current() instanceof LoginActivity);
        // The server is checked directly: a token request for the deleted email must answer 404.
        // open is used instead of http, because http would throw on any status outside 2xx.
        assertEquals(404, open("POST", tokenUrl(email), "authorization").getResponseCode());
    }

    @Test
    public void termsListShowsChosenDocument() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        openUserInfo(host);
        // Path: drawer, then user info, then the terms list, then the privacy policy entry, which
        // opens TermsContentsActivity titled with that document's name.
        host.click(R.id.layUserInfoTerms);
        host.waitFor(TermsInfoActivity.class, 10000);
        host.click(R.id.layPrivacyPolicy);
        TermsContentsActivity terms = host.waitFor(TermsContentsActivity.class, 10000);
        assertEquals(text(R.string.privacy_policy), ((TextView) terms.findViewById(R.id.tvTitleText)).getText().toString());
        assertTrue(terms.findViewById(R.id.tvTitleText).isShown());
        // A page count above zero shows the PDF document actually loaded into the view.
        assertTrue(((PDFView) terms.findViewById(R.id.tvTermsContents)).getPageCount() > 0);
    }

    @Test
    public void myPlanShowsPlanAndCloudChannelsChangeIt() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        // A fresh NVRCLOUD id is registered as Garage. The card values asserted below are not set
        // by this test; they are what the account's plan shows for that device.
        MyPlanActivity plan = toMyPlan(host, Devices.newId("NVRCLOUD"));
        View card = planCard(host, plan);
        assertEquals("Cloud 30 days", cardText(card, R.id.tvPlanName));
        assertEquals(text(R.string.myplan_simplisearch), cardText(card, R.id.tvAdditionalPlanName));
        assertEquals("Garage", cardText(card, R.id.tvMyPlanItemDeviceName));
        assertEquals("cam01", cardText(card, R.id.tvChannelFirst));
        // " - " marks an empty channel slot; the card has a first and a second slot.
        assertEquals(" - ", cardText(card, R.id.tvChannelSecond));
        assertEquals("10 GB", cardText(card, R.id.tvRemainingStorage));
        assertEquals("30 days", cardText(card, R.id.tvServicePeriod));
        // Dates are checked by format only: two digits, two digits and a four-digit year, joined
        // by dashes.
        assertTrue(cardText(card, R.id.tvExpirationDate).matches("From \\d\\d-\\d\\d-\\d{4}, renewing on \\d\\d-\\d\\d-\\d{4}"));

        card.findViewById(R.id.btnChannelChange).performClick();
        CloudChannelListActivity channels = host.waitFor(CloudChannelListActivity.class, 10000);
        ListView list = channels.findViewById(R.id.lvChannelList);
        // The channel list must show four rows; row 0 starts checked, matching cam01 in the first
        // slot.
        host.waitUntil("channel rows", 5000, () -> list.getChildCount() == 4);
        assertEquals("CH 03", ((TextView) list.getChildAt(2).findViewById(R.id.tvRowText1)).getText().toString());
        assertTrue(list.getChildAt(0).findViewById(R.id.ibCheck).isSelected());
        // Row 0 is already checked, so adding row 2 makes two checked; the click on row 3 would
        // make three and is refused with playback_event_delete_max formatted with 2, leaving row 3
        // unchecked.
        clickRow(host, list, 2);
        clickRow(host, list, 3);
        assertEquals(String.format(text(R.string.playback_event_delete_max), 2), ShadowToast.getTextOfLatestToast());
        assertFalse(list.getChildAt(3).findViewById(R.id.ibCheck).isSelected());
        // Saving returns to MyPlanActivity. The card refreshes later, so the test waits for cam03
        // in the second slot.
        host.click(R.id.btnTitleRight);
        plan = host.waitFor(MyPlanActivity.class, 10000);
        // The lambda needs an effectively final variable, and plan is reassigned, hence this copy.
        MyPlanActivity shown = plan;
        host.waitUntil("new channels", 10000, () -> "cam03".equals(cardText(planCard(host, shown), R.id.tvChannelSecond)));
        assertEquals("cam01", cardText(planCard(host, plan), R.id.tvChannelFirst));

        // with no channel checked, saving clears the plan's channels and closes the screen
        planCard(host, plan).findViewById(R.id.btnChannelChange).performClick();
        ListView again = host.waitFor(CloudChannelListActivity.class, 10000).findViewById(R.id.lvChannelList);
        host.waitUntil("channel rows", 5000, () -> again.getChildCount() == 4);
        // Unchecking rows 0 and 2 leaves no channel checked before saving.
        clickRow(host, again, 0);
        clickRow(host, again, 2);
        host.click(R.id.btnTitleRight);
        MyPlanActivity cleared = host.waitFor(MyPlanActivity.class, 10000);
        host.waitUntil("no channels", 10000, () -> " - ".equals(cardText(planCard(host, cleared), R.id.tvChannelFirst)));
    }

    @Test
    public void cloudChannelSaveAfterFailedOneCloses() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        // The email comes from the saved preferences because this test never opens the user info
        // screen.
        String email = SavePreferences.getUserId();
        String deviceId = Devices.newId("NVRCLOUD");
        MyPlanActivity plan = toMyPlan(host, deviceId);
        View card = planCard(host, plan);
        // The change button's tag fills the subscriptions segment of the REST path, so the other
        // session addresses the same plan and device that the app edits.
        String planDevice = "v1.0/user/subscriptions/" + card.findViewById(R.id.btnChannelChange).getTag() + "/devices/" + deviceId;
        card.findViewById(R.id.btnChannelChange).performClick();
        CloudChannelListActivity channels = host.waitFor(CloudChannelListActivity.class, 10000);
        ListView list = channels.findViewById(R.id.lvChannelList);
        host.waitUntil("channel rows", 5000, () -> list.getChildCount() == 4);
        // Row 2 is checked next to the pre-checked row 0, giving two channels to save.
        clickRow(host, list, 2);

        // another session of the account fills the plan between the app's clear and its adds
        String token = otherSession(email);
        channels.findViewById(R.id.btnTitleRight).performClick();
        long end = System.currentTimeMillis() + 5000;
        // The loop polls the subscriptions with no pause until the plan's subdevice list is empty,
        // the sign that the app's clear has landed; it fails after 5 seconds.
        while (!call(token, "GET", "v1.0/user/subscriptions").contains("\"subdeviceId\":[]")) {
            assertTrue("plan cleared", System.currentTimeMillis() < end);
        }
        // The other session adds subdevices 2 and 4, two entries, the count the channel screen
        // allows, so the app's own adds that follow its clear fail and it shows an error dialog.
        call(token, "POST", planDevice + "/subdevices/2");
        call(token, "POST", planDevice + "/subdevices/4");
        host.waitUntil("error dialog", 10000, () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        host.clickInDialog(R.id.btnLeft);
        // After the error dialog is dismissed, the channel screen must still be open so the save
        // can be retried.
        assertTrue(host.current() instanceof CloudChannelListActivity);

        // the other session clears the plan again; the next save goes through and closes the screen
        call(token, "DELETE", planDevice);
        host.click(R.id.btnTitleRight);
        plan = host.waitFor(MyPlanActivity.class, 10000);
        MyPlanActivity shown = plan;
        host.waitUntil("saved channels", 10000, () -> "cam03".equals(cardText(planCard(host, shown), R.id.tvChannelSecond)));
    }

    @Test
    public void helpShowsPageAndManual() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        drawer(host, R.id.btnHelp);
        HelpActivity help = host.waitFor(HelpActivity.class, 10000);
        WebView page = help.findViewById(R.id.wvHelp);
        // The help page's URL is checked exactly, including its language parameter.
        assertEquals("https://www.vendor.example/appl/cloud/help_list.do?langCd=EN", shadowOf(page).getLastLoadedUrl());
        assertEquals(text(R.string.help), ((TextView) help.findViewById(R.id.tvTitleText)).getText().toString());
        assertEquals(text(R.string.manual), ((TextView) help.findViewById(R.id.btnTitleRight)).getText().toString());
        // The right title button, labelled manual, switches the same activity from the web page to
        // the PDF view.
        host.click(R.id.btnTitleRight);
        PDFView manual = help.findViewById(R.id.pdfView);
        // The manual counts as loaded once it reports three pages; after that the PDF view is
        // visible and the web view is hidden.
        host.waitUntil("manual", 10000, () -> manual.getPageCount() == 3);
        assertTrue(manual.isShown());
        assertFalse(page.isShown());
    }

    @Test
    public void noticeAndInfoFromDrawer() {
        AppHost host = new AppHost(null);
        Account.toDeviceList(host);
        drawer(host, R.id.btnNotice);
        NoticeActivity notice = host.waitFor(NoticeActivity.class, 10000);
        ListView list = notice.findViewById(R.id.lvNoticeList);
        // Two notices are expected, in the order asserted below.
        host.waitUntil("notices", 10000, () -> list.getChildCount() == 2);
        assertEquals("Scheduled maintenance", ((TextView) list.getChildAt(0).findViewById(R.id.tvNoticeRowTitle)).getText().toString());
        assertEquals("Timelapse videos", ((TextView) list.getChildAt(1).findViewById(R.id.tvNoticeRowTitle)).getText().toString());
        // The second row is clicked with id 0; host.run(100) then lets the content view appear.
        list.performItemClick(list.getChildAt(1), 1, 0);
        host.run(100);
        assertTrue(notice.findViewById(R.id.layNoticeContent).isShown());
        assertEquals("Timelapse videos", ((TextView) notice.findViewById(R.id.tvNoticeTitle)).getText().toString());
        // The first back press closes the notice content and shows the list again; the second
        // leaves the screen for the device list.
        notice.onBackPressed();
        host.run(100);
        assertTrue(list.isShown());
        notice.onBackPressed();
        host.waitFor(DeviceListActivity.class, 10000);

        drawer(host, R.id.btnInfo);
        InfoActivity info = host.waitFor(InfoActivity.class, 10000);
        assertFalse(((TextView) info.findViewById(R.id.tvInfoAppName)).getText().toString().isEmpty());
        // The version text must read exactly 1.0.
        assertEquals("1.0", ((TextView) info.findViewById(R.id.tvInfoVersion)).getText().toString());
    }

    @Test
    public void pushPostsNotificationsWhileOnAndTapRoutes() {
        AppHost host = new AppHost(null);
        DeviceListActivity list = Account.toDeviceList(host);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The service is created by Robolectric, and messages are delivered by calling
        // onMessageReceived directly rather than through a real push.
        FCMReceiveService service = Robolectric.setupService(FCMReceiveService.class);

        Bundle data = new Bundle();
        data.putString("title", "Motion");
        data.putString("body", "Motion on Garage");
        data.putString("deviceId", "CAM1");
        data.putString("Timestamp", "2026-12-16T10:00:00");
        // The event uses the string "true" and channel 0; after the tap it is read back as
        // Boolean.TRUE at channelEvent.get(1).
        data.putString("ChannelEvent", "[{\"channel\":0,\"MotionDetection\":\"true\"}]");
        service.onMessageReceived(new RemoteMessage(data));
        // Notifications are looked up by id 22222, and both kinds of message are checked at that
        // id.
        Notification motion = shadowOf(nm).getNotification(22222);
        assertNotNull(motion);
        assertEquals("Motion", shadowOf(motion).getContentTitle().toString());
        assertEquals("Motion on Garage", shadowOf(motion).getContentText().toString());

        Bundle shown = new Bundle();
        // This bundle uses gcm.n. keys instead of plain data keys; the app must still post it,
        // taking the text from gcm.n.body.
        shown.putString("gcm.n.e", "1");
        shown.putString("gcm.n.title", "Notice");
        shown.putString("gcm.n.body", "Maintenance tonight");
        // Clearing first ensures that a notification left by the earlier message cannot satisfy
        // the next assertion.
        nm.cancelAll();
        service.onMessageReceived(new RemoteMessage(shown));
        assertEquals("Maintenance tonight", shadowOf(shadowOf(nm).getNotification(22222)).getContentText().toString());

        // push off through the drawer switch: nothing is posted
        nm.cancelAll();
        // The drawer's alarm switch turns push off, confirmed by the menu_alarm_off toast.
        drawer(host, R.id.ibAlarm);
        assertEquals(text(R.string.menu_alarm_off), ShadowToast.getTextOfLatestToast());
        service.onMessageReceived(new RemoteMessage(data));
        service.onMessageReceived(new RemoteMessage(shown));
        // With push off, neither kind of message may post anything.
        assertEquals(0, shadowOf(nm).size());

        // tapping the notification posted while push was on
        try {
            // The notification captured while push was on must still route when tapped; a
            // cancelled intent throws, and the exception is turned into a test failure.
            motion.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        // The wait requires a new DeviceListActivity instance, not the original one, and allows 20
        // seconds.
        host.waitUntil("routed list", 20000, () -> host.current() instanceof DeviceListActivity && host.current() != list);
        // The REC_CLASS extra carries the ReceivePushMessage that the app built from the data
        // bundle.
        ReceivePushMessage message = (ReceivePushMessage) host.current().getIntent().getSerializableExtra("REC_CLASS");
        assertEquals("CAM1", message.deviceId);
        assertEquals(Boolean.TRUE, message.channelEvent.get(1).get("MotionDetection"));
    }

    /** Logs the account in as another client would (its own token), for changes the app doesn't make itself. */
    private static String otherSession(String email) {
        // The token request is sent with the literal "authorization" as its header, and
        // access_token is read from the JSON body.
        String body = http("POST", tokenUrl(email), "authorization");
        return new com.google.gson.JsonParser().parse(body).getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * Builds a password-grant token request as query parameters, URL-encoding the redirect and the
     * email; used by otherSession and by the delete test's 404 check.
     */
    private static String tokenUrl(String email) {
        return "https://auth.prod.backend.example/v1.0/oauth2/token?grant_type=password&redirect_uri="
                + URLEncoder.encode("https://cloud.camera-service.example", StandardCharsets.UTF_8)
                + "&username=" + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&password=" + Account.PASSWORD;
    }

    /**
     * Adds the API host to the front of the path and sends the token as a Bearer header.
     */
    private static String call(String token, String method, String path) {
        return http(method, "https://api.prod.backend.example/" + path, "Bearer " + token);
    }

    private static String http(String method, String url, String authorization) {
        try {
            HttpURLConnection c = open(method, url, authorization);
            // Integer division maps 200 through 299 to 2, so 204 passes while 404 gives 4 and
            // fails with method, URL and status.
            if (c.getResponseCode() / 100 != 2) {
                throw new AssertionError(method + " " + url + " answered " + c.getResponseCode());
            }
            // The whole response body is read and decoded as UTF-8.
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Only configures the connection; the request goes out when the response code or stream is
     * first read. IOExceptions become AssertionErrors, so callers need no throws clause.
     */
    private static HttpURLConnection open(String method, String url, String authorization) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", authorization);
            return c;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static UserInfoActivity openUserInfo(AppHost host) {
        // In the drawer, the user id text is what opens the user info screen.
        drawer(host, R.id.tvUserId);
        return host.waitFor(UserInfoActivity.class, 10000);
    }

    /** Opens the camera list's drawer and presses one of its items. */
    private static void drawer(AppHost host, int item) {
        // The menu button is clicked first so the drawer's items exist to click.
        host.click(R.id.ibTitleMenu);
        host.click(item);
    }

    /**
     * The dialog type is asserted at each step, so a change in the delete flow fails at the step
     * that differs: first the checkbox confirmation, then the password dialog, whose field is set
     * directly before confirming.
     */
    private static void deleteWithPassword(AppHost host, String password) {
        host.click(R.id.btnUserInfoDelete);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomCheckBoxDialog);
        host.clickInDialog(R.id.btnLeft);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomEditTextDialog);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.petPassword)).setText(password);
        host.clickInDialog(R.id.btnLeft);
    }

    private static void loginToList(AppHost host, String email, String password) {
        Account.login(host, email, password);
        // While waiting up to 20 seconds, any notice popup shown after login is closed with its OK
        // button, and the wait ends only on the device list.
        host.waitUntil("device list", 20000, () -> {
            if (ShadowDialog.getLatestDialog() instanceof NoticePopupDialog && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().findViewById(R.id.btnNoticePopupOk).performClick();
            }
            return host.current() instanceof DeviceListActivity;
        });
    }

    /** Registers a device named Garage and, once the list shows it, opens My plan from the drawer. */
    private static MyPlanActivity toMyPlan(AppHost host, String deviceId) {
        DeviceListActivity devices = Devices.register(host, deviceId, "Garage");
        // Waits up to 15 seconds until the list's adapter holds at least one device before opening
        // My plan.
        host.waitUntil("device row", 15000, () -> {
            RecyclerView rv = devices.findViewById(R.id.rvDeviceList);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0;
        });
        drawer(host, R.id.btnMyPlan);
        return host.waitFor(MyPlanActivity.class, 10000);
    }

    private static View planCard(AppHost host, MyPlanActivity plan) {
        RecyclerView rv = plan.findViewById(R.id.rvMyPlanContent);
        // Exactly one card must be shown; a second plan would make this wait time out.
        host.waitUntil("plan card", 10000, () -> rv.getChildCount() == 1);
        return rv.getChildAt(0);
    }

    private static void clickRow(AppHost host, ListView list, int position) {
        // Passes the row's view and position with id 0, then runs the host for 50 ms so the
        // click's effects apply.
        list.performItemClick(list.getChildAt(position), position, 0);
        host.run(50);
    }

    private static String cardText(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String text(int id) {
        // Resolves strings from the app's resources, so expected texts follow the configured
        // locale, for example ar in the right-to-left test.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
