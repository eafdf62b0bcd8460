// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

import android.content.Context;

public class NetworkMonitor {
    private static Context appContext;
    private static boolean autoDetect;

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static void init(Context context) {
        appContext = context;
    }

    public static void setAutoDetectConnectivityState(boolean shouldAutoDetect) {
        autoDetect = shouldAutoDetect;
    }
}
