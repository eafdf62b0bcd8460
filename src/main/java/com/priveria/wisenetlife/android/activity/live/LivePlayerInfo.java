/*
 * Bundles one RTCPlayer with the PercentFrameLayout and SurfaceViewRenderer tied to it, as a
 * holder with public mutable fields.
 */
package com.priveria.wisenetlife.android.activity.live;

import com.priveria.libs.hbird.webrtc.PercentFrameLayout;
import com.priveria.libs.hbird.webrtc.RTCPlayer;

import org.webrtc.SurfaceViewRenderer;

/**
 * RTCPlayer info
 */
public class LivePlayerInfo {
    public RTCPlayer rtcPlayer;
    public PercentFrameLayout layRenderer;
    public SurfaceViewRenderer surRenderer;
}
