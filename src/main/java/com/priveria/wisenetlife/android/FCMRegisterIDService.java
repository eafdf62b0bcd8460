package com.priveria.wisenetlife.android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Reads this install's Firebase registration token, which LoginActivity sends to the cloud with
 * putPushToken. Not a Service: firebase-iid 20 has no FirebaseInstanceIdService, so the token is
 * read on demand through onTokenRefresh.
 */
public class FCMRegisterIDService {

    private static final String TAG = "FCMRegisterIDService";

    private String registerToken = null;

    /**
     * Reads the current token into registerToken. getToken() starts a fetch when there is no token
     * yet and returns null meanwhile. Without an initialised FirebaseApp (on a device the
     * FirebaseInitProvider does it from the app's Firebase resources) getInstance() throws
     * IllegalStateException and the token stays null.
     */
    public void onTokenRefresh() {
        try {
            registerToken = FirebaseInstanceId.getInstance().getToken();
        } catch (IllegalStateException e) {
            Log.w(TAG, "No push token: " + e.getMessage());
            registerToken = null;
        }
        Log.d(TAG, "Refreshed token: " + registerToken);
    }

    /**
     * The token read by the last onTokenRefresh, or null.
     */
    public String getRegisterToken() {
        return registerToken;
    }
}
