package com.priveria.wisenetlife.android.host;

import com.github.barteksc.pdfviewer.PDFView;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.activity.login.CreateAccountActivity;
import com.priveria.wisenetlife.android.activity.login.EmailAuthActivity;
import com.priveria.wisenetlife.android.activity.login.LoginActivity;
import com.priveria.wisenetlife.android.activity.login.MembershipClauseActivity;
import com.priveria.wisenetlife.android.activity.welcome.WelcomeActivity;
import com.priveria.wisenetlife.android.common.NoticePopupDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** The account steps as a user takes them through the app's screens, for tests that start after them. */
public class Account {
    public static final String PASSWORD = "Camera2468x";
    private static int count;

    /** A new address each time, so tests don't share accounts on the cloud stand-in. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "-" + (++count) + "@example.com";
    }

    /** From a fresh install's intro: sign up with both clauses accepted; ends on EmailAuthActivity. */
    public static EmailAuthActivity signUp(AppHost host, String email, String password) {
        host.waitUntil("first install buttons", 10000, () -> host.current().findViewById(R.id.btnIntroYes).isShown());
        host.click(R.id.btnIntroYes);
        host.waitFor(CreateAccountActivity.class, 10000);
        host.type(R.id.etCreateAccountId, email);
        host.type(R.id.petCreateAccountPw, password);
        host.type(R.id.petCreateAccountPwConfirm, password);
        acceptClause(host, R.id.layCreateAccountTerm);
        acceptClause(host, R.id.layCreateAccountPrivacy);
        host.click(R.id.btnCreateAccountCreate);
        return host.waitFor(EmailAuthActivity.class, 15000);
    }

    public static void acceptClause(AppHost host, int row) {
        host.click(row);
        MembershipClauseActivity clause = host.waitFor(MembershipClauseActivity.class, 10000);
        PDFView pdf = clause.findViewById(R.id.tvClauseContent);
        pdf.jumpTo(pdf.getPageCount() - 1);
        host.click(R.id.btnClauseAccept);
        host.waitFor(CreateAccountActivity.class, 10000);
    }

    /** Follows the verification link of the mail the cloud stand-in keeps. */
    public static void verify(String email) {
        stub("POST", "/stub/verify?email=" + encode(email));
    }

    /** On the login screen: types the account and presses Login. */
    public static void login(AppHost host, String email, String password) {
        host.waitFor(LoginActivity.class, 10000);
        host.type(R.id.etLoginId, email);
        host.type(R.id.petLoginPassword, password);
        host.click(R.id.btnLogin);
    }

    /** A new verified account, logged in from the launcher, past the welcome guide: ends on the device list. */
    public static DeviceListActivity toDeviceList(AppHost host) {
        String email = newEmail();
        host.launch();
        signUp(host, email, PASSWORD);
        verify(email);
        host.click(R.id.btnEmailAuthLogin);
        login(host, email, PASSWORD);
        host.waitUntil("notice popup", 20000, () -> ShadowDialog.getLatestDialog() instanceof NoticePopupDialog);
        host.clickInDialog(R.id.btnNoticePopupOk);
        host.waitFor(WelcomeActivity.class, 20000);
        host.current().onBackPressed();
        return host.waitFor(DeviceListActivity.class, 20000);
    }

    /** An account made on the cloud stand-in without the app (as another phone would), verified or not. */
    public static String create(boolean verified) {
        String email = newEmail();
        stub("POST", "/v1.0/users", "{\"wid\":\"" + email + "\",\"wpassword\":\"" + PASSWORD + "\"}");
        if (verified) {
            verify(email);
        }
        return email;
    }

    /** Calls the cloud stand-in's own test endpoints; returns the body. */
    public static String stub(String method, String path) {
        return stub(method, path, null);
    }

    /** The same with a JSON body. */
    public static String stub(String method, String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://api.prod.backend.example" + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(body.getBytes("UTF-8"));
            }
            if (c.getResponseCode() / 100 != 2) {
                throw new AssertionError(method + " " + path + " answered " + c.getResponseCode());
            }
            return new String(c.getInputStream().readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
