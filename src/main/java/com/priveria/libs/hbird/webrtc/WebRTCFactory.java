package com.priveria.libs.hbird.webrtc;

import org.webrtc.PeerConnectionFactory;

/**
 * Holds the process's one PeerConnectionFactory. It is made on first use, which comes after
 * PeerConnectionFactory.initializeAndroidGlobals (PeerConnectionClient).
 */
public class WebRTCFactory {

    private PeerConnectionFactory factory;

    private WebRTCFactory() {}

    private static class Singleton {
        private static final WebRTCFactory instance = new WebRTCFactory();
    }

    public static WebRTCFactory getInstance() {
        return Singleton.instance;
    }

    public synchronized PeerConnectionFactory getFactory() {
        if (factory == null) {
            factory = new PeerConnectionFactory();
        }
        return factory;
    }
}
