package com.priveria.wisenetlife.timeline;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Locator orange circle
 *
 * - center 와의 x 거리가 30 미만이면, Hit Circle 로 판단한다.
 */

public class Locator {

    private static final int DEFAULT_RADIUS = 30;
    private static final float DISTANCE_HIT_CIRCLE = 30.0f;

    private float mReducedPositionX;
    private Circle mCircle;
    private Paint mPaint;
    private Rect mLocatorRect = new Rect();


    /**
     * mCircle 은 LocatorRect 의 가로 중앙에 둔다.
     *
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param radius
     * @param color
     * @param locatorLineWidth
     */
    public Locator(int left, int top, int right, int bottom, int radius, int color,
                   int locatorLineWidth) {
        mLocatorRect.left = left;
        mLocatorRect.top = top;
        mLocatorRect.right = right;
        mLocatorRect.bottom = bottom;

        mCircle = new Circle();
        mCircle.radius = radius;
        // locator 는 가로 중앙, y 는 높이의 1/3 지점
        mCircle.centerX = (right - left) / 2;
        mCircle.centerY = (bottom - top) / 3;

        mPaint = new Paint();
        mPaint.setStrokeWidth(locatorLineWidth);
        mPaint.setColor(color);
        mReducedPositionX = 0;
    }

    public Locator(int color, int locatorLineWidth) {
        // The rect is empty here, so the center stays at 0,0 until set is called.
        this(0, 0, 0, 0, DEFAULT_RADIUS, color, locatorLineWidth);
    }

    public void set(int left, int top, int right, int bottom) {
        mLocatorRect.left = left;
        mLocatorRect.top = top;
        mLocatorRect.right = right;
        mLocatorRect.bottom = bottom;

        // set places the circle at 1/7 of the height, unlike the 1/3 used by the constructor.
        mCircle.centerY = (bottom - top) / 7;
        mCircle.centerX = (right - left) / 2;
    }

    public float getX() {
        return mCircle.centerX;
    }

    public float getReducedX() {
        return mReducedPositionX;
    }

    public float getY() {
        return mCircle.centerY;
    }

    public float getRadius() {
        return mCircle.radius;
    }

    public Paint getPaint() {
        return mPaint;
    }

    // x 거리만 비교한다
    public boolean hitCircle(float x, float y) {

        // y is ignored, and the limit is strict, so a distance of exactly 30 misses.
        return Math.abs(mCircle.centerX - x) < DISTANCE_HIT_CIRCLE;
    }

    class Circle {
        float centerX;
        float centerY;
        float radius;
    }
}
