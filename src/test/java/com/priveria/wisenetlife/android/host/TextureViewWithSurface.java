package com.priveria.wisenetlife.android.host;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * A TextureView gets its surface and gives its frame as on a device, where hardware drawing does
 * that: the listener hears onSurfaceTextureAvailable once it is set, and getBitmap returns a frame
 * of the view's size. Robolectric draws no hardware layer, so it would do neither.
 */
@Implements(TextureView.class)
public class TextureViewWithSurface extends ShadowView {
    @RealObject
    private TextureView real;

    @Implementation
    protected void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        reflector(TextureViewReflector.class, real).setSurfaceTextureListener(listener);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    listener.onSurfaceTextureAvailable(new SurfaceTexture(0), real.getWidth(), real.getHeight()));
        }
    }

    @Implementation
    protected Bitmap getBitmap() {
        return Bitmap.createBitmap(Math.max(1, real.getWidth()), Math.max(1, real.getHeight()), Bitmap.Config.ARGB_8888);
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Direct
        void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener);
    }
}
