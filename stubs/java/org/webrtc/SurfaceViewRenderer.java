// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

// Takes frames on any thread and reports the first frame and size changes to its RendererEvents.
// Nothing is drawn on the surface.
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private volatile RendererCommon.RendererEvents events;
    private volatile boolean initialized;
    private volatile boolean paused;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
    private boolean mirror;
    private boolean hardwareScaler;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The shared EGL context is ignored and no render thread or EGL surface is made, unlike the
     * library renderer.
     */
    public synchronized void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
        firstFrameRendered = false;
        frameWidth = 0;
        frameHeight = 0;
        frameRotation = 0;
        paused = false;
        initialized = true;
    }

    public synchronized void release() {
        initialized = false;
        events = null;
    }

    public void pauseVideo() {
        paused = true;
    }

    /**
     * The hardware scaler, scaling type and mirror settings are only stored here; no drawing reads
     * them.
     */
    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        requestLayout();
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents target = null;
        boolean sizeChanged = false;
        boolean first = false;
        synchronized (this) {
            if (initialized && !paused) {
                target = events;
                if (frame.width != frameWidth || frame.height != frameHeight || frame.rotationDegree != frameRotation) {
                    frameWidth = frame.width;
                    frameHeight = frame.height;
                    frameRotation = frame.rotationDegree;
                    sizeChanged = true;
                }
                first = !firstFrameRendered;
                firstFrameRendered = true;
            }
        }
        VideoRenderer.renderFrameDone(frame);
        if (target != null) {
            if (sizeChanged) {
                target.onFrameResolutionChanged(frame.width, frame.height, frame.rotationDegree);
            }
            if (first) {
                target.onFirstFrameRendered();
            }
        }
    }
}
