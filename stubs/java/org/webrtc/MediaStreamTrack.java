// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

public class MediaStreamTrack {
    final String id;
    volatile boolean enabled = true;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
