/*
 * Drives the real manager calls end to end and checks what reaches their listeners. The first test
 * signs up, registers a device and rewrites its plan's channels, so it fails if path or query
 * values are misplaced or badly encoded. The second checks that server errors arrive as an {error
 * number, message} pair that maps to the app's message text. Each run builds fresh emails and
 * device ids from System.nanoTime, and every wait goes through Reply.await.
 */
package com.priveria.libs.hbird.net.http;

import com.priveria.libs.hbird.Reply;
import com.priveria.libs.hbird.auth.UserInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.subs.SubscriptionManager;
import com.priveria.libs.hbird.subs.model.SubscriptionInfo;
import com.priveria.wisenetlife.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Requests as the app makes them through UserAgent, DeviceManager and SubscriptionManager, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {
    private static final String PASSWORD = "Camera2468x";

    @Test
    public void pathAndQueryValuesReachTheServer() {
        // query: sign-up logs in with username and password as query values, encoded
        String email = "a+b" + System.nanoTime() + "@example.com";
        // The password holds &, space, =, %, + and non-ASCII letters, and the email holds a +;
        // each must survive query encoding for the sign-up's login to succeed.
        Reply login = Reply.signUp(email, "p&w =%+\u00fc\u20ac");
        assertTrue(login.ok);
        // The returned id must equal the email exactly, which fails if the + was read as a space.
        assertEquals(email, ((UserInfo) login.data).getId());

        // path: the device id fills AddDevice's %s; subscription, device and channel fill the plan paths in order
        String did = "NVRCLOUD" + System.nanoTime();
        Reply regist = new Reply();
        DeviceManager.getInstance().regist(did, "porch", "admin", "admin1234", (type, ok, data) -> regist.set(ok, data));
        assertTrue(regist.await().ok);
        SubscriptionInfo plan = plans().get(0);
        assertEquals(did, plan.deviceId);
        // The new device's plan starts with channel 1 only, so the channel assertion below cannot
        // pass by accident.
        assertEquals(Arrays.asList(1), plan.serviceChannel);

        Reply clear = new Reply();
        SubscriptionManager.getInstance().delSubscriptionAllChannel(plan.subscriptionId, did, clear::set);
        assertTrue(clear.await().ok);
        // Channels are added one at a time; the expected order 3, 4 shows that subscription,
        // device and channel landed in the right path slots.
        for (int channel : new int[] {3, 4}) {
            Reply add = new Reply();
            SubscriptionManager.getInstance().setSubscriptionChannel(plan.subscriptionId, did, channel, add::set);
            assertTrue(add.await().ok);
        }
        assertEquals(Arrays.asList(3, 4), plans().get(0).serviceChannel);
    }

    @Test
    public void serverErrorsReachListenersAsTheirCodes() {
        // The timestamp makes the account new on every run, so the first sign-up succeeds.
        String email = "user" + System.nanoTime() + "@example.com";
        assertTrue(Reply.signUp(email, PASSWORD).ok);

        // Signing up the same email again must fail.
        Object[] taken = Reply.signUp(email, PASSWORD).failure();
        assertEquals(Arrays.asList(1008, "UserAlreadyExists"), Arrays.asList(taken));
        assertEquals(R.string.error_exist_email, Reply.message(taken));

        Object[] unknown = Reply.login("x" + email, PASSWORD).failure();
        assertEquals(Arrays.asList(1005, "UserNotExists"), Arrays.asList(unknown));
        assertEquals(R.string.error_email_or_password, Reply.message(unknown));

        // four wrong passwords are InvalidPasswordError; the fifth locks the account (423), its message the wait in seconds
        for (int i = 0; i < 4; i++) {
            // Only the error number is checked for these attempts.
            assertEquals(1006, Reply.login(email, "wrong").failure()[0]);
        }
        Object[] locked = Reply.login(email, "wrong").failure();
        assertEquals(Arrays.asList(1019, "30"), Arrays.asList(locked));
        assertEquals(R.string.error_account_lock, Reply.message(locked));
        // Once locked, even the right password gets the lock error.
        assertEquals(1019, Reply.login(email, PASSWORD).failure()[0]);
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<SubscriptionInfo> plans() {
        Reply r = new Reply();
        SubscriptionManager.getInstance().getSubscriptionList(r::set);
        assertTrue(r.await().ok);
        return (ArrayList<SubscriptionInfo>) r.data;
    }
}
