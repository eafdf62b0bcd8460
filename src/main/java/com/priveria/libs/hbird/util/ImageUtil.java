package com.priveria.libs.hbird.util;

import android.graphics.drawable.Drawable;

public class ImageUtil {

    private static final int ALPHA_DIM = 0x80;
    private static final int ALPHA_OPAQUE = 0xFF;

    /**
     * Draws the drawable half transparent when dim is true (a disabled control), opaque otherwise.
     */
    public static void setAlphaBlending(Drawable drawable, boolean dim) {
        if (drawable == null)
            return;
        drawable.mutate().setAlpha(dim ? ALPHA_DIM : ALPHA_OPAQUE);
    }
}
