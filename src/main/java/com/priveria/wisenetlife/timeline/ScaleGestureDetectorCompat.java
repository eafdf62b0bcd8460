/*
 * Static helpers that read a pinch gesture's horizontal or vertical span from a
 * ScaleGestureDetector on any API level.
 */
package com.priveria.wisenetlife.timeline;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.ScaleGestureDetector;

/**
 * ScaleGestureDetectorCompat Class for ScaleGestureDetector Compatible
 */

public class ScaleGestureDetectorCompat {
    /**
     * Private so the class is never instantiated.
     */
    private ScaleGestureDetectorCompat() {

    }


    /**
     * GestureDetector Compatibility
     * Direction X Span from detector
     *
     * @param detector ScaleGestureDetector
     * @return getCurrentSpanX
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getCurrentSpanX(ScaleGestureDetector detector) {
        // Per-axis spans exist from API 11, which is Honeycomb. Older devices return the combined
        // span for both X and Y.
        if (Build.VERSION.SDK_INT >= 11) {
            return detector.getCurrentSpanX();
        }
        return detector.getCurrentSpan();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static float getCurrentSpanY(ScaleGestureDetector detector) {
        if (Build.VERSION.SDK_INT >= 11) {
            return detector.getCurrentSpanY();
        }
        return detector.getCurrentSpan();
    }

}
