// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

public class EglBase {
    public interface Context {
    }

    private Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }

    public void release() {
        context = null;
    }
}
