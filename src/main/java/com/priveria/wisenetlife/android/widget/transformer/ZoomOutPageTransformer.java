package com.priveria.wisenetlife.android.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ZoomOutPageTransformer made with ViewPager.PageTransformer: pages leaving the center shrink
 * down to MIN_SCALE and fade down to MIN_ALPHA.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    /**
     * @param view     재생될 아이템 view
     * @param position ViewPager center position = 0.0f, -1 and 1 are the pages beside it
     */
    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1 || position > 1) {
            // Off screen on either side.
            view.setAlpha(0.0f);
        } else {
            // For example position 0.5 scales to 0.85 and gives alpha 0.5; position 0 gives 1 and 1.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // The shrunken page is pulled back toward the center so the gap between pages stays small.
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
