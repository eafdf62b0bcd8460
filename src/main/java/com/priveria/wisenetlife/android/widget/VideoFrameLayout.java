/*
 * A PercentFrameLayout that creates a WebRTC SurfaceViewRenderer in each constructor and adds it
 * as a child. It exposes that renderer both as a public field and through a getter.
 */
package com.priveria.wisenetlife.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.priveria.libs.hbird.webrtc.PercentFrameLayout;

import org.webrtc.SurfaceViewRenderer;

public class VideoFrameLayout extends PercentFrameLayout {

    public SurfaceViewRenderer surfaceViewRenderer;

    public VideoFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The renderer is created but not initialised here, so callers must set it up before any
        // frames are rendered.
        surfaceViewRenderer = new SurfaceViewRenderer(context);

        addView(surfaceViewRenderer);
    }

    public SurfaceViewRenderer getSurfaceViewRenderer() {
        return surfaceViewRenderer;
    }
}
