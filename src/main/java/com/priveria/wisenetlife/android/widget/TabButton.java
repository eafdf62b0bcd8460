/*
 * An image button that draws an orange bar along its bottom edge while pressed or selected. init
 * resolves the colour and a 2 dp thickness once into the shared Paint, and onDraw paints the bar
 * over the normal image.
 */
package com.priveria.wisenetlife.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.wisenetlife.android.R;

public class TabButton extends AppCompatImageButton {
    int borderSize;

    /**
     * Reused on every draw so that onDraw allocates nothing.
     */
    Paint paint = new Paint();

    RectF rect = new RectF();
    int borderColor;
    public TabButton(Context context) {
        super(context);
        init();
    }

    public TabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        borderColor = getContext().getResources().getColor(R.color.orange);
        borderSize = AppUtil.getPixelsFromDPs(getContext(), 2);
        paint.setColor(borderColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.isPressed() || this.isSelected()) {
            int l = 0;
            // The bar spans the full width at the bottom; if borderSize were 6 px on a 120 px tall
            // button, the rect would cover y from 114 to 120.
            int t = getHeight() - borderSize;
            int height = getHeight();
            int width = getWidth();

            rect.set(l, t, width, height);
            canvas.drawRect(rect, paint);
        }

    }
}
