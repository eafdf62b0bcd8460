package com.priveria.libs.hbird.widget;

import android.content.Context;
import android.util.AttributeSet;

import org.webrtc.SurfaceViewRenderer;

/**
 * The live video view that the player draws into and PercentFrameLayout zooms.
 */
public class WebRTCSurfaceView extends SurfaceViewRenderer {

    public WebRTCSurfaceView(Context context) {
        super(context);
    }

    public WebRTCSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
