/*
 * A FrameLayout that places its children inside a rectangle given as percentages of its own size,
 * optionally pinned to a top offset or stretched to the full width, and that draws relay and cloud
 * status icons over them when real-time stats are supplied. When the zoom attribute is set, every
 * touch passes through doZooming before the children see it: single-finger drags pan, and
 * two-finger pinches feed a ScaleGestureDetector whose onScale callback updates the shared scale.
 * The clamped dx, dy and scale are then pushed onto all children as view transforms by
 * applyScaleAndTranslation. A tap with no second finger and little movement is reported to the
 * registered OnClickListener instead.
 */
package com.priveria.libs.hbird.webrtc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.priveria.libs.hbird.R;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.widget.WebRTCSurfaceView;

public class PercentFrameLayout extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener {
    /**
     * The switch compares these against the action masked with ACTION_MASK, which clears the
     * pointer index bits, so a second, third or later finger going down or up reaches the same
     * case.
     */
    private static final int ACTION_POINTER_1_DOWN = 5;
    private static final int ACTION_POINTER_1_UP = 6;
    private static final int ACTION_POINTER_2_DOWN = 261;
    private static final int ACTION_POINTER_2_UP = 262;
    private static final int ACTION_POINTER_3_DOWN = 517;
    private static final int ACTION_POINTER_3_UP = 518;

    private int childHeight;
    private int childWidth;
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;
    /**
     * Top offset in pixels; when above zero it overrides vertical centring in onLayout, narrows
     * the vertical pan range in doZooming and moves the status icons down.
     */
    private int topView = 0;
    private boolean isZoom = false;
    private String ratio = null;
    private int textSize = 14;
    private boolean isStretch = false;
    boolean isNeverZoom = false;
    long lastDown = 0; // time of the last ACTION_DOWN; a second one within 300ms disables zooming
    private RTCRealTimeInfo rtcRealTimeInfo;
    boolean isDrawStats; // fps info

    //zoom and pan
    private static final float MIN_ZOOM = 1.f;
    private static final float MAX_ZOOM = 4.f;

    private enum Mode {
        NONE, DRAG, ZOOM
    }

    /**
     * Set on touch down, pointer down, pointer up and up; only DRAG and ZOOM let doZooming clamp
     * and apply the offsets.
     */
    private Mode mode = Mode.NONE;
    /**
     * Current zoom factor, multiplied by each pinch step in onScale and kept between MIN_ZOOM and
     * MAX_ZOOM.
     */
    private float scale = 1f;
    private float scaleTemp = 1f;
    private float lastScaleFactor = 0f;
    private float startX = 0f;
    private float startY = 0f;
    /**
     * Pan offset in pixels applied as child translation; prevDx and prevDy hold the offset at the
     * end of the last gesture so the next drag continues from it.
     */
    private float dx = 0f;
    private float dy = 0f;
    private float prevDx = 0f;
    private float prevDy = 0f;
    private ScaleGestureDetector scaleDetector;
    int INVALID_POINTER_ID = -1;
    float disX;
    float disY;
    private int mActivePointerId = INVALID_POINTER_ID;
    private float mPosX;
    private float mPosY;
    private float mLastTouchX;
    private float mLastTouchY;
    private boolean isClick = false;
    private boolean isMultiTouch = false;
    private float magStart;

    private OnClickListener listener;
    /**
     * Reports a tap that was neither multi-touch nor moved more than 20 px; it is called from
     * doZooming on ACTION_UP, so only when zoom is enabled.
     */
    public interface OnClickListener {
        void onClick();
    }

    public PercentFrameLayout(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets textSize from 11 dp; the one-argument constructor reads no
     * attributes and the three-argument one keeps the default of 14.
     */
    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttrs(attrs);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getAttrs(attrs, defStyle);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PercentFrameLayout);
        setTypeArray(typedArray);
        textSize = AppUtil.getPixelsFromDPs(getContext(), 11);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.PercentFrameLayout, defStyle, 0);
        setTypeArray(typedArray);
    }

    /**
     * Reads the ratio, topView and zoom attributes and recycles the array once read; doZooming
     * does nothing unless the zoom attribute is true.
     */
    private void setTypeArray(TypedArray typedArray) {
        ratio = typedArray.getString(R.styleable.PercentFrameLayout_ratio);
        topView = typedArray.getDimensionPixelSize(R.styleable.PercentFrameLayout_topView, 0);
        isZoom = typedArray.getBoolean(R.styleable.PercentFrameLayout_zoom, false);
        typedArray.recycle();
        if (isZoom) {
            init(getContext());
        }
    }

    private void doZooming(MotionEvent ev) {
        if (isZoom) {
            final int action = ev.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    disX = ev.getX();
                    disY = ev.getY();
                    // Starting the drag origin at the touch minus the previous offset makes dx
                    // resume from the last gesture: with prevDx 100 and a touch at x 400, startX
                    // is 300, and a move to x 450 gives dx 150.
                    if (scale >= MIN_ZOOM) {
                        mode = Mode.DRAG;
                        startX = ev.getX() - prevDx;
                        startY = ev.getY() - prevDy;
                    }
                    isMultiTouch = false;
                    isClick = true;

                    // A second touch-down within 300 ms counts as a double tap; isNeverZoom then
                    // keeps mode out of ZOOM and skips the scale detector for this gesture.
                    isNeverZoom = false;
                    if (Math.abs(lastDown - System.currentTimeMillis()) < 300) {
                        isNeverZoom = true;
                    }
                    lastDown = System.currentTimeMillis();
                    break;

                case MotionEvent.ACTION_UP:
                    // single tap without multi touch or drag
                    if (!isMultiTouch && isClick && listener != null) {
                        listener.onClick();
                    }
                    mode = Mode.NONE;
                    // Saving the final offset lets the next ACTION_DOWN continue panning from it.
                    prevDx = dx;
                    prevDy = dy;
                    break;

                case ACTION_POINTER_1_UP:
                    // When one of two fingers lifts, the remaining finger goes on panning instead
                    // of zooming.
                    mode = Mode.DRAG;
                    break;

                case ACTION_POINTER_1_DOWN:
                    isMultiTouch = true;
                    if (!isNeverZoom) {
                        mode = Mode.ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (mode == Mode.DRAG) {
                        dx = ev.getX() - startX;
                        dy = ev.getY() - startY;

                        // A tap stays a click unless the finger moves more than 20 px on either
                        // axis.
                        if (Math.abs(ev.getX() - disX) > 20 || Math.abs(ev.getY() - disY) > 20) {
                            isClick = false;
                        }
                    } else if (mode == Mode.ZOOM) {
                    }
                    break;
            }

            // The detector is created lazily on first use and receives every event of the gesture,
            // so onScale can update scale while the pinch lasts.
            if (!isNeverZoom) {
                if (scaleDetector == null) {
                    scaleDetector = new ScaleGestureDetector(getContext(), this);
                }
                scaleDetector.onTouchEvent(ev);
            }

            // Claiming the gesture stops the parent from intercepting it. The horizontal limit is
            // half the extra width the scaled child gains: width 1000 at scale 2 gives (1000 -
            // 500) / 2 * 2 = 500 px either way.
            if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                getParent().requestDisallowInterceptTouchEvent(true);
                float maxDx = (getWidth() - (getWidth() / scale)) / 2 * scale;
                // This cast requires the view's context to be an Activity whenever zoom is
                // enabled; otherwise it throws ClassCastException.
                Activity activity = (Activity) getContext();
                float maxDy;
                if (topView > 0) {
                    // With a top offset the range is based on three quarters of the height minus
                    // the scaled offset: height 1600, topView 150 and scale 2 give left 900 and
                    // maxDy 450.
                    float left = getHeight() * 3 / 4 - topView * scale;
                    maxDy = (left - (left / scale)) / 2 * scale;
                } else {
                    maxDy = (getHeight() - (getHeight() / scale)) / 2 * scale;
                }
                // At scale 1 both limits are 0, so no panning happens until the user zooms in.
                dx = Math.min(Math.max(dx, -maxDx), maxDx);
                dy = Math.min(Math.max(dy, -maxDy), maxDy);

                applyScaleAndTranslation();
            }
        }
    }

    /**
     * Runs the zoom and pan handling on every event before the children see it and returns the
     * children's result, so zooming never consumes an event itself.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        doZooming(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The listener returns false, so it never consumes touches and the view's own onTouchEvent
     * still runs.
     */
    private void init(Context context) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent ev) {
                return false;
            }
        });
    }

    /**
     * Values are percentages of this layout's size read by onMeasure and onLayout; nothing here
     * requests a layout, so they take effect on the next pass.
     */
    public void setPosition(int _xPercent, int _yPercent, int _widthPercent, int _heightPercent) {
        this.xPercent = _xPercent;
        this.yPercent = _yPercent;
        this.widthPercent = _widthPercent;
        this.heightPercent = _heightPercent;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * getDefaultSize gives the spec size for AT_MOST and EXACTLY and Integer.MAX_VALUE when
     * unspecified, and this layout always takes that size. Each visible child is offered at most
     * its percentage share: width 1000 with widthPercent 50 gives an AT_MOST limit of 500.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(Integer.MAX_VALUE, widthMeasureSpec);
        int height = getDefaultSize (Integer.MAX_VALUE, heightMeasureSpec);

        setMeasuredDimension(View.MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        int childWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width * widthPercent / 100,
                View.MeasureSpec.AT_MOST);
        int childHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height * heightPercent / 100,
                View.MeasureSpec.AT_MOST);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }
        }

        // getWidth and getHeight return the size from the previous layout pass, not the
        // measurement just made, and are 0 before the first layout.
        if (getChildAt(0) != null) {
            childWidth = getChildAt(0).getWidth();
            childHeight = getChildAt(0).getHeight();
        }
    }

    /**
     * forceLayout together with requestLayout makes onLayout run again even when this layout's
     * size has not changed.
     */
    public void setStretchMode(boolean isStretch) {
        this.isStretch = isStretch;
        forceLayout();
        requestLayout();
    }

    public boolean isStretchMode() {
        return isStretch;
    }

    /**
     * Flips the flag, then setStretchMode stores it again and forces a new layout.
     */
    public void toggleStrechMode() {
        isStretch = !isStretch;
        setStretchMode(isStretch);
    }

    /**
     * Each child is centred in its percentage box: width 1000, xPercent 25 and widthPercent 50
     * give a box from 250 to 750, so a child measured at 400 wide is placed at 300.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int childWidthWithMargins = width * widthPercent / 100;
        int childHeightWithMargins = height * heightPercent / 100;
        int left = width * xPercent / 100;
        int top = height * yPercent / 100;

        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int glWidth = child.getMeasuredWidth();
            int glHeight = child.getMeasuredHeight();

            int glLeft = left + (childWidthWithMargins - glWidth) / 2;
            int glTop = top + (childHeightWithMargins - glHeight) / 2;
            // A positive top offset replaces the centred top for every child.
            if (topView > 0) {
                glTop = topView;
            }
            // In stretch mode the child spans the full width; at rotation 0 or 180 it keeps its
            // measured height below the top offset, otherwise it fills the whole layout.
            if (isStretch) {
                Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
                    child.layout(0, glTop, getWidth(), glHeight + glTop);
                } else {
                    child.layout(0, 0, getWidth(), getHeight() + 0);
                }
            } else {
                child.layout(glLeft, glTop, glLeft + glWidth, glTop + glHeight);
            }
            child.forceLayout();
        }
    }

    /**
     * Returns zoom and pan to identity and reapplies the transform to the children.
     */
    public void setInit() {
        scale = 1f;
        scaleTemp = 1f;
        dx = 0f;
        dy = 0f;
        prevDx = 0f;
        prevDy = 0f;
        applyScaleAndTranslation();
    }

    /**
     * The argument is treated as dp and converted to pixels; no layout is requested, so the new
     * offset is used on the next layout or draw.
     */
    public void setTopView(int pixel) {
        this.topView = AppUtil.getPixelsFromDPs(getContext(), pixel);
    }

    /**
     * Landscape removes the top offset and portrait sets it to 60 dp; any other value leaves it
     * unchanged.
     */
    public void setOrientation(int orientation) {
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                setTopView(0);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                setTopView(60);
                break;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * A step whose sign differs from the previous one is skipped and resets lastScaleFactor;
     * otherwise scale is multiplied and clamped, so 3.5 times 1.2 gives 4.2, held at 4. Returning
     * true tells the detector the event was handled.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        float scaleFactor = detector.getScaleFactor();

        if (lastScaleFactor != 0 && Math.signum(scaleFactor) != Math.signum(lastScaleFactor)) {
            lastScaleFactor = 0;
        } else {
            scale *= detector.getScaleFactor();
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            lastScaleFactor = scaleFactor;
        }
        return true;
    }

    /**
     * Returning true lets the detector go on reporting onScale for this gesture.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * The transform is posted to the UI thread, so it runs after the current touch or layout work,
     * and only from Android N; below that the children keep their transform. Every non-null child
     * gets the same translation and scale.
     */
    private void applyScaleAndTranslation()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            this.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < getChildCount(); ++i) {
                        View child = getChildAt(i);
                        if (child == null) {
                            continue;
                        }
                        if (child instanceof WebRTCSurfaceView) {
                            WebRTCSurfaceView view = (WebRTCSurfaceView) child;
                            child.setTranslationX(dx);
                            child.setTranslationY(dy);
                            child.setScaleX(scale);
                            child.setScaleY(scale);
                        } else {
                            child.setTranslationX(dx);
                            child.setTranslationY(dy);
                            child.setScaleX(scale);
                            child.setScaleY(scale);
                        }
                    }
                }
            });
        }
    }

    public void setDrawStats(boolean drawStats) {
        isDrawStats = drawStats;
    }

    /**
     * postInvalidate can be called from a non-UI thread; the redraw reaches dispatchDraw, which
     * draws the icons from this object.
     */
    public void updateRTCStats(RTCRealTimeInfo rtcInfo) {
        this.rtcRealTimeInfo = rtcInfo;
        postInvalidate();
    }

    /**
     * Re-posting the transform after measuring keeps the current zoom and pan on re-measured
     * children.
     */
    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        applyScaleAndTranslation();
    }

    /**
     * Re-posting the transform after a resize keeps the current zoom and pan on the children.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScaleAndTranslation();
    }

    /**
     * True delays the pressed state of children, as in scrolling containers, so a drag does not
     * briefly show them as pressed.
     */
    @Override
    public boolean shouldDelayChildPressedState() {
        return true;
    }

    /**
     * Drawing after super puts the icons on top of the children. Their top is topView plus 7 dp,
     * with 10 dp used only when that sum is 0.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (rtcRealTimeInfo != null) {
            int increaseTopViewHeight = AppUtil.getPixelsFromDPs(getContext(), 7);
            int height = topView + increaseTopViewHeight;
            if (height == 0) {
                height = AppUtil.getPixelsFromDPs(getContext(), 10);
            }
            if (rtcRealTimeInfo.isCloudIcon) {
                drawCloud(height, canvas);
            }
            if (rtcRealTimeInfo.isRelayIcon) {
                drawRelay(height, canvas);
            }
        }
    }

    /**
     * Decoded once per instance while the view is constructed; the Paint is shared by the drawing
     * methods, which is why the text-drawing ones set colour and text size before use.
     */
    Resources res = getResources();
    Bitmap bitmapRelay = BitmapFactory.decodeResource(res, R.drawable.icn_relay_orange_counting);
    Bitmap bitmapRelayIcon = BitmapFactory.decodeResource(res, R.drawable.icn_relay_orange_on_sm);
    Bitmap bitmapCloud = BitmapFactory.decodeResource(res, R.drawable.icn_list_cloud_light_sm);
    Paint p = new Paint();
    private void drawCloud(int topMarginPixel, Canvas canvas) {
        canvas.save();
        // The cloud icon sits 8 dp from the left edge at the given top offset.
        int leftMargin = AppUtil.getPixelsFromDPs(getContext(), 8);
        canvas.drawBitmap(bitmapCloud, leftMargin, topMarginPixel, p);
        canvas.restore();
    }

    private void drawRelay(int topMarginPixel, Canvas canvas) {
        // Drawn only for a relay connection with countRelay from 0 to 59. A multi view shows the
        // small icon 2 dp from the right; otherwise the counting icon sits 10 dp from the right
        // with the count and a double quote over it, nudged 8 dp right when it has one digit, so 7
        // appears as 7".
        if (rtcRealTimeInfo.getType() == RTCRealTimeInfo.TYPE.RELAY) {
            if (rtcRealTimeInfo.countRelay >= 0 && rtcRealTimeInfo.countRelay < 60) {
                canvas.save();
                p.setTextSize(AppUtil.getPixelsFromDPs(getContext(), 14));
                p.setColor(Color.WHITE);
                if (rtcRealTimeInfo.isMulti) {
                    int rightMargin = AppUtil.getPixelsFromDPs(getContext(), 2);
                    canvas.drawBitmap(bitmapRelayIcon, canvas.getWidth() - bitmapRelayIcon.getWidth() - rightMargin, topMarginPixel, p);
                } else {
                    int rightMargin = AppUtil.getPixelsFromDPs(getContext(), 10);
                    canvas.drawBitmap(bitmapRelay, canvas.getWidth() - bitmapRelay.getWidth() - rightMargin, topMarginPixel, p);
                    String relayTime = String.valueOf(rtcRealTimeInfo.countRelay) + '"';
                    int xoffset = AppUtil.getPixelsFromDPs(getContext(), rtcRealTimeInfo.countRelay < 10 ? 8 : 0);
                    canvas.drawText(relayTime, canvas.getWidth() - bitmapRelay.getWidth() + xoffset, topMarginPixel + AppUtil.getPixelsFromDPs(getContext(), 18), p);
                }
                canvas.restore();
            }
        }
    }

    /**
     * Draws a translucent blue panel from topView, then green text lines one textSize apart, each
     * 5 px below its slot. setColor replaces the alpha set just before it, so the text is opaque.
     * The last line adds the relay count only when the local candidate type is relay.
     */
    private synchronized void drawFPS(Canvas canvas) {
        if (this.rtcRealTimeInfo != null) {

            int positionY = textSize;
            canvas.save();
            p.setColor(Color.BLUE);
            p.setAlpha(50);
            canvas.drawRect(new RectF(0, topView, 500, 700), p);
            canvas.restore();
            canvas.save();
            p.setAlpha(0);
            p.setTextSize(positionY);
            p.setColor(Color.GREEN);
            String frameRate = rtcRealTimeInfo.googFrameWidthReceived + " x " + rtcRealTimeInfo.googFrameHeightReceived;
            canvas.drawText(frameRate, 5, topView + positionY + 5, p);

            canvas.drawText("[fps info]", 5, topView + (positionY * 2) + 5, p);
            canvas.drawText("received : " + rtcRealTimeInfo.googFrameRateReceived, 5, topView + (positionY * 3) + 5, p);
            canvas.drawText("decoded : " + rtcRealTimeInfo.googFrameRateDecoded, 5, topView + (positionY * 4) + 5, p);
            canvas.drawText("output : " + rtcRealTimeInfo.googFrameRateOutput, 5, topView + (positionY * 5) + 5, p);
            canvas.drawText("bitrate : " + rtcRealTimeInfo.bitrate + "|" + (rtcRealTimeInfo.packetsLost - rtcRealTimeInfo.packetsLostOld), 5, topView + (positionY * 6) + 5, p);
            canvas.drawText("tran : " + rtcRealTimeInfo.googTransportType + " | " + rtcRealTimeInfo.googLocalCandidateType, 5, topView + (positionY * 7) + 5, p);
            canvas.drawText("ip : " + rtcRealTimeInfo.googLocalAddress, 5, topView + (positionY * 8) + 5, p);

            if (rtcRealTimeInfo.googLocalCandidateType.equals("relay")) {
                canvas.drawText(String.format("fail count: %d/%d, relay count: %d/%d", rtcRealTimeInfo.countFrameRecieved, 20, rtcRealTimeInfo.countRelay, 420), 5, topView + (positionY * 9) + 5, p);
            } else {
                canvas.drawText(String.format("fail count: %d/%d", rtcRealTimeInfo.countFrameRecieved, 20), 5, topView + (positionY * 9) + 5, p);
            }
            canvas.restore();
        }
    }
}
