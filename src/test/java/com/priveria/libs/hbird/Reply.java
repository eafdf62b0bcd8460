package com.priveria.libs.hbird;

import android.os.Looper;

import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.wisenetlife.android.common.ErrorInfo;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** One listener answer (success flag and data), waited for by idling the main looper where HTTP replies are posted. */
public class Reply {
    private volatile boolean done;
    public boolean ok;
    public Object data;

    public void set(boolean ok, Object data) {
        this.ok = ok;
        this.data = data;
        done = true;
    }

    public Reply await() {
        long end = System.currentTimeMillis() + 20000;
        while (!done) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the listener was not called");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return this;
    }

    /** UserAgent.createAccount: on success the login's answer (a UserInfo). */
    public static Reply signUp(String email, String password) {
        Reply r = new Reply();
        UserAgent.getInstance().createAccount(email, password, (type, ok, data) -> r.set(ok, data));
        return r.await();
    }

    public static Reply login(String email, String password) {
        Reply r = new Reply();
        UserAgent.getInstance().login(email, password, (type, ok, data) -> r.set(ok, data));
        return r.await();
    }

    /** A failed answer's {error number, message}. */
    public Object[] failure() {
        assertFalse(ok);
        return (Object[]) data;
    }

    /** The text the app shows for a failure's error number. */
    public static int message(Object[] failure) {
        return ErrorInfo.getErrorType((int) failure[0]).getErrMessage();
    }
}
