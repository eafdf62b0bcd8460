package com.priveria.wisenetlife.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page dots for a ViewPager. createDotPanel adds one dot per page and selects the first;
 * selectDot moves the selection, and the newly selected dot grows a little over animDuration.
 */
public class CircleAnimIndicator extends LinearLayout {

    private static final float SELECT_SCALE = 1.3f;

    private Context mContext;
    private int itemMargin = 10;
    private int animDuration = 250;

    private int mDefaultCircle;
    private int mSelectCircle;

    private ImageView[] imageDot = new ImageView[0];
    private int selectedPosition = -1;

    public CircleAnimIndicator(Context context) {
        super(context);
        mContext = context;
    }

    public CircleAnimIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Margin in pixels on every side of each dot. Applies to dots made by later createDotPanel calls.
     */
    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }

    /**
     * Length in ms of the scale animation of a newly selected dot.
     */
    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    /**
     * Adds count dots drawn with defaultCircle and selects dot 0 with selectCircle. Dots already in
     * the panel stay; the caller removes them first (removeAllViews).
     */
    public void createDotPanel(int count, int defaultCircle, int selectCircle) {
        mDefaultCircle = defaultCircle;
        mSelectCircle = selectCircle;
        selectedPosition = -1;

        imageDot = new ImageView[count];
        for (int i = 0; i < count; i++) {
            imageDot[i] = new ImageView(mContext);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(itemMargin, itemMargin, itemMargin, itemMargin);
            params.gravity = Gravity.CENTER;
            imageDot[i].setLayoutParams(params);
            imageDot[i].setImageResource(defaultCircle);
            addView(imageDot[i]);
        }

        if (count > 0) {
            selectDot(0);
        }
    }

    /**
     * The previous dot gets the default drawable and its size back; a position outside the panel
     * only unselects.
     */
    public void selectDot(int position) {
        if (selectedPosition >= 0 && selectedPosition < imageDot.length) {
            imageDot[selectedPosition].clearAnimation();
            imageDot[selectedPosition].setImageResource(mDefaultCircle);
        }
        selectedPosition = position;

        if (position >= 0 && position < imageDot.length) {
            imageDot[position].setImageResource(mSelectCircle);

            ScaleAnimation scale = new ScaleAnimation(1.0f, SELECT_SCALE, 1.0f, SELECT_SCALE,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setDuration(animDuration);
            // Keeps the grown size until the dot is unselected.
            scale.setFillAfter(true);
            imageDot[position].startAnimation(scale);
        }
    }
}
