/*
 * Draws a horizontally scrolling 24-hour timeline for one day. The day maps onto axis units 0 to
 * 288 (12 per hour), and a one-hour window of that axis, held in mCurrentViewport, is shown at a
 * time. onDraw paints the background, hands the event blocks to InteractiveTimeLineCalcTimeRect,
 * draws tick labels from computeAxisStops and formatFloat (every ten minutes for the one-hour
 * window), then draws a centered indicator with the time under it. Drags, flings, edge holds and
 * setProgress calls all move the window through setViewportBottomLeft, which clamps it, requests a
 * redraw and reports the centered time to the LocatorListener. That time is null until a
 * setTimeLine overload has supplied the date.
 */
package com.priveria.wisenetlife.timeline;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class InteractiveTimeLine extends View {

	private static final String TAG = InteractiveTimeLine.class.getSimpleName();

	/**
	 * The axis runs 6 units past each end of the 0..288 day so that, with a 12-unit window, its
	 * center can reach both 00:00 (left -6) and 24:00 (left 282). The Y range is empty, so the
	 * viewport's height stays at or near zero.
	 */
	private static final float AXIS_X_MIN = -6f;
	private static final float AXIS_X_MAX = 294f;
	/**
	 * Axis units spanning 24 hours; 288 / 24 gives 12 units per hour, so one unit is five minutes.
	 */
	private static final float AXIS_WIDTH = 288f;
	private static final float AXIS_Y_MIN = 0;
	private static final float AXIS_Y_MAX = 0;

	private static final int HOURS_FOR_DAY = 24;
	private static final int MAX_VISIBLE_HOUR = 1;
	
	/**
	 * Axis units per hour: the width of the visible window and the divisor formatFloat uses to
	 * turn axis units into hours.
	 */
	private static final int HOUR_AXIS_SPLIT = 12;

	private static final float LEFT_MARGIN = 6f;
	private static final float RIGHT_MARGIN = 6f;
    
    /**
     * Snapshot of the viewport taken when a fling starts or is stopped; fling converts its left
     * edge to the scroller's pixel start position.
     */
    private RectF mScrollerStartViewport = new RectF();   // Used only for zooms and flings.

    /**
     * The current viewport. This rectangle represents the currently visible chart domain
     * and range. The currently visible chart X values are from this rectangle's left to its right.
     * The currently visible chart Y values are from this rectangle's top to its bottom.
     *
     * @see android.graphics.RectF
     */
    private RectF mCurrentViewport = new RectF(AXIS_X_MIN
            , AXIS_Y_MIN
            , AXIS_X_MAX
            , AXIS_Y_MAX); // RectF( float left, float top, float right, float bottom)
    
    // The current destination rectangle (in pixel coordinates) into which the chart data should
    // be drawn. Chart labels are drawn outside this area.
    private Rect mContentRect = new Rect();
    
    /** Paint for locate */
    private Paint mIndicatorPaint;
    
    /** Paint Object to use for time and time duration labels*/
    private Paint mLabelTextPaint;
    /**
     * Same text size and color as the labels, plus a black shadow, for the time drawn under the
     * indicator.
     */
    private Paint mLocatorTextPaint;
    /** Paint Object to use for chart background */
    private Paint mBackgroundPaint;

    /** Paint Object to use when drawing time line axis */
    private Paint mGridPaint;
    private Paint mGridChildPaint;

    /** Paint Object to use when drawing time line data */
    private Paint mDataPaint;

    private Paint mAxisPaint;
    
    /**
     * Drives flings in pixel coordinates; computeScroll reads it on each frame and maps its
     * position back to axis units.
     */
    private OverScroller mScroller;
    private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetectorCompat mGestureDetector;
    
    /** Distance of the labels above the content area */
    private int mLabelSeparation;
    private float mLabelTextSize;
    private int mBackgroundColor;
	private int mLabelTextColor;

	/** Paint weight for minor tick lines. */
	private float mGridThickness;
	private int mGridColor;
	private int mGridChildColor;

	/** Paint weight for major tick lines. */
	private float mAxisThickness;
	private int mAxisColor;

	private float mDataThickness;
	private int mDataColor;
    
    /**
     * Indicator image drawn at the horizontal center of the content area; decoded once in the
     * constructor.
     */
    private Bitmap mIndicatorBitmap;
    private EventType mEventType;
    /**
     * Date the timeline shows; mMonth is 1-based, and getCurrentTimeInternal subtracts one for
     * Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    /**
     * Time line data to draw
     */
    private ArrayList<TimeLineData> mTimeLineData = new ArrayList<TimeLineData>();
    /**
     * Destination for the result returned from {@link #computeAxisStops}.
     */
    private final AxisStops mXStopsBuffer = new AxisStops();

    // Buffers used during drawing. These are defined as fields to avoid allocation during
    // draw calls.
    private float[] mAxisXPositionsBuffer = new float[]{};
    private float[] mAxisXLinesBuffer = new float[]{};
    /**
     * Scratch space for formatFloat, which fills it from the end; labels here are five characters,
     * well within the 100.
     */
    private final char[] mLabelBuffer = new char[100];

	/**
	 * Reused output for computeScrollSurfaceSize, holding the virtual scroll surface size in
	 * pixels.
	 */
	private Point mSurfaceSizeBuffer = new Point();

	/**
	 * Set by either setTimeLine overload; until then getCurrentTime returns null.
	 */
	private boolean isTimeLineSet = false;
	/**
	 * Touch gate set only by setEnabled; it starts false, so touch events are consumed without
	 * effect until setEnabled(true).
	 */
	private boolean isEnabled = false;
	/**
	 * True from an ACTION_DOWN until the next ACTION_UP or ACTION_OUTSIDE; events outside that
	 * span are not passed to the gesture detectors.
	 */
	private boolean isGestureTouching = false;

	/**
	 * Single calendar reused by getCurrentTimeInternal and returned to callers, so every returned
	 * instance is this same object.
	 */
	private GregorianCalendar mCurrentTime;
	
	private LocatorListener mListener;
    
	/**
	 * Told about every viewport move made through setViewportBottomLeft, with the time at the
	 * window center (null before setTimeLine) and whether the move was requested as smooth.
	 */
	public interface LocatorListener {
		public void onLocate(GregorianCalendar calendar, boolean isSmoothScroll);
	}
	
    /**
     * Reusable result of computeAxisStops: even-numbered stops, which get labels, and odd-numbered
     * child stops; each array can be longer than its count.
     */
    private static class AxisStops {
        /** Array of stops to be drawn as labels. */
        Stop[] stops = new Stop[] {};
        /** Array of stops between the labels. */
        Stop[] childStops = new Stop[] {};

        /**
         * Valid entries in stops and childStops; entries past these counts are stale from earlier
         * calls.
         */
        int numStops;
        int numChildStops;

        /**
         * Number of digits after the decimal point. This can be used in formatting methods.
         */
        int decimals;

        /**
         * Holder to avoid the need to re-allocate stops on each call to computeAxisStops.
         */
        public static class Stop {
        	/**
        	 * Index of the stop counted from axis value 0 in interval steps.
        	 */
        	int position;
            float stop;
        }
    }

	public InteractiveTimeLine(Context context) {
		this(context, null, 0);
	}

	public InteractiveTimeLine(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Reads the styled attributes, builds the paints from them, then narrows the viewport to a
	 * 12-unit (one hour) window starting at -6, so the window is centered on 00:00.
	 */
	public InteractiveTimeLine(Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		Resources res = getResources();

		final Resources.Theme theme = context.getTheme();
		TypedArray custom = theme.obtainStyledAttributes(attrs, R.styleable.InteractiveLineGraphView,
				defStyle, defStyle);

		mIndicatorBitmap = BitmapFactory.decodeResource(res, R.drawable.btn_timeline_time_orange);
		
		try {

			// The background color is fixed rather than taken from the attributes.
			mBackgroundColor = ContextCompat.getColor(context, R.color.white);

			// Each getter falls back to the field's current value, which is still its default zero
			// at this point.
			mLabelTextColor = custom.getColor(R.styleable.InteractiveLineGraphView_labelTextColor,
					mLabelTextColor);
			mLabelTextSize = custom.getDimension(R.styleable.InteractiveLineGraphView_labelTextSize,
					mLabelTextSize);
			mLabelSeparation = custom.getDimensionPixelSize(
					R.styleable.InteractiveLineGraphView_labelSeparation, mLabelSeparation);

			mGridThickness = custom.getDimension(R.styleable.InteractiveLineGraphView_gridThickness,
					mGridThickness);
			mGridColor = custom.getColor(R.styleable.InteractiveLineGraphView_gridColor, mGridColor);
			mGridChildColor = custom.getColor(R.styleable.InteractiveLineGraphView_gridChildColor, mGridChildColor);

			mAxisThickness = custom.getDimension(R.styleable.InteractiveLineGraphView_axisThickness,
					mAxisThickness);
			mAxisColor = custom.getColor(R.styleable.InteractiveLineGraphView_axisColor, mAxisColor);

			mDataThickness = custom.getDimension(R.styleable.InteractiveLineGraphView_dataThickness,
					mDataThickness);
			mDataColor = custom.getColor(R.styleable.InteractiveLineGraphView_dataColor, mDataColor);

		} finally {
			// Recycled in finally so the TypedArray is returned even if a lookup throws.
			custom.recycle();
		}

		// Must follow the attribute reads, because the paints copy the colors and sizes when they
		// are created.
		initPaints();
		initTimeData();
		// These locals hold the viewport's left, top and bottom; the right edge becomes left + 12,
		// giving the window -6..6.
		float viewportWidth = mCurrentViewport.left;
		float viewportHeight = mCurrentViewport.top;
		float viewportPaddingBottom = mCurrentViewport.bottom;
		float viewportPaddingRight = viewportWidth + HOUR_AXIS_SPLIT;
		mCurrentViewport.set(viewportWidth, viewportHeight, viewportPaddingRight, viewportPaddingBottom);

		// Sets up interactions
		mScaleGestureDetector = new ScaleGestureDetector(context, mScaleGestureListener);
		mGestureDetector = new GestureDetectorCompat(context, mGestureListener);

		mScroller = new OverScroller(context);
	}
	private void initPaints() {
		
		mIndicatorPaint = new Paint();

		// background
		mBackgroundPaint   = new Paint();
		mBackgroundPaint.setStyle(Paint.Style.FILL);
		mBackgroundPaint.setColor(mBackgroundColor);
		
		// Labels
		mLabelTextPaint = new Paint();
		mLabelTextPaint.setAntiAlias(true);
		mLabelTextPaint.setTextSize(mLabelTextSize);
		mLabelTextPaint.setColor(mLabelTextColor);
		mLabelTextPaint.setTextAlign(Paint.Align.CENTER);
		
		// locator
		mLocatorTextPaint = new Paint();
		mLocatorTextPaint.setAntiAlias(true);
		mLocatorTextPaint.setTextSize(mLabelTextSize);
		mLocatorTextPaint.setColor(mLabelTextColor);
		mLocatorTextPaint.setTextAlign(Paint.Align.CENTER);
		mLocatorTextPaint.setShadowLayer(1F, 0F, 0F, ContextCompat.getColor(getContext(), R.color.black));
		
		// Grid lines.
		mGridPaint = new Paint();
		mGridPaint.setStrokeWidth(mGridThickness);
		mGridPaint.setColor(mGridColor);
		mGridPaint.setStyle(Paint.Style.STROKE);
		
		// Child grid
		mGridChildPaint = new Paint();
		mGridChildPaint.setStrokeWidth(mGridThickness);
		mGridChildPaint.setColor(mGridChildColor);
		mGridChildPaint.setStyle(Paint.Style.FILL);

		// Axis lines.
		mAxisPaint = new Paint();
		mAxisPaint.setStrokeWidth(mAxisThickness);
		mAxisPaint.setColor(mAxisColor);
		mAxisPaint.setStyle(Paint.Style.STROKE);

		// Paint Object to use when drawing time line data
		mDataPaint = new Paint();
		mDataPaint.setStrokeWidth(mDataThickness);
		mDataPaint.setColor(mDataColor);
		mDataPaint.setStyle(Paint.Style.STROKE);
		mDataPaint.setAntiAlias(true);	// 알리아스
	}
	private void initTimeData() {
		mTimeLineData = new ArrayList<TimeLineData>();
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		// The content area starts 30% of the height below the top padding; the axis labels and
		// locator text are drawn above it, at mContentRect.top - mLabelSeparation.
		mContentRect.set(getPaddingLeft(), (int)(getPaddingTop() + getHeight() * 0.3), getWidth() - getPaddingRight(), getPaddingTop()
				+ getHeight() - getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Draw order sets layering: background, event blocks, tick lines and labels, then the
		// indicator and its time last so they sit on top.
		canvas.drawRect(mContentRect, mBackgroundPaint);

		drawTimeTable(canvas);
		drawAxes(canvas);

       	// Clips the next few drawing operations to the content area
       	int clearRestore = canvas.save();
       	canvas.clipRect(mContentRect);
       	canvas.restoreToCount(clearRestore);
       	
       	// locate
       	drawLocator(canvas);

	}
	
	/**
	 * Filters the data for the event type and takes the date from the first entry of the
	 * unfiltered list; an empty list returns early and leaves data, date and the set flag
	 * unchanged.
	 */
	public void setTimeLine(ArrayList<TimeLineData> timeLineData, EventType eventType) {
		if (timeLineData.size() == 0) return;
		
		isTimeLineSet = true;

		// Make filtered timeLineData
		mTimeLineData = TimeLineUtil.makeTimeLineEventFilter(timeLineData, eventType);
		
		GregorianCalendar date = timeLineData.get(0).getStartCalendar();
		mYear = date.get(GregorianCalendar.YEAR);
		// Stored 1-based; Calendar.MONTH counts from 0.
		mMonth= date.get(GregorianCalendar.MONTH) + 1;
		mDay = date.get(GregorianCalendar.DAY_OF_MONTH);
		mEventType = eventType;
		// postInvalidateOnAnimation schedules onDraw for the next frame and may be called from any
		// thread.
		ViewCompat.postInvalidateOnAnimation(this);
	}
	
	/**
	 * Takes the date explicitly, with a 1-based month, and stores the list as given, without
	 * filtering; a null list keeps the current data.
	 */
	public void setTimeLine(ArrayList<TimeLineData> timeLineData, int year, int month, int day, EventType eventType) {
		
		isTimeLineSet = true;
		
		mYear = year;
		mMonth= month;
		mDay = day;
		
		if (timeLineData != null) {
			// Stored by reference, so later changes to the caller's list show on the next draw,
			// and clearTimelineData empties the caller's list too.
			mTimeLineData = timeLineData;
		}

		mEventType = eventType;
		ViewCompat.postInvalidateOnAnimation(this);	
	}
	
	public void clearTimelineData() {
		if (mTimeLineData != null) {
			mTimeLineData.clear();
		}
		ViewCompat.postInvalidateOnAnimation(this);	
	}
	
	/**
	 * Returns null until a setTimeLine overload has run; after that, the shared calendar set to
	 * the time under the window center.
	 */
	public GregorianCalendar getCurrentTime() {
		if (!isTimeLineSet) {
			return null;
		}
		return getCurrentTimeInternal();
	}
	
	/**
	 * The calendar is created once with milliseconds zeroed; each call overwrites its date and
	 * time of day. At the far right the center is 288, giving hour 24, which a lenient
	 * GregorianCalendar carries into 00:00 of the next day.
	 */
	private GregorianCalendar getCurrentTimeInternal() {
		// Set current time
		if (mCurrentTime == null) {
			mCurrentTime = new GregorianCalendar();
			mCurrentTime.set(GregorianCalendar.MILLISECOND, 0);
		}
		int second = getTotalSecond();
		int hour = getHour(second);
		int minute = getMinute(second);
		int sec = getSecond(second);
		mCurrentTime.set(mYear, mMonth-1, mDay, hour, minute, sec);
		
		return mCurrentTime;
	}
	/**
	 * Converts the window center from axis units to seconds of the day, rounded: a center of 162
	 * gives 162 / 288 * 86400 = 48600 s, i.e. 13:30:00.
	 */
	private int getTotalSecond() {
		float center = mCurrentViewport.left + mCurrentViewport.width() / 2;
		int totalSecond = Math.round(center / AXIS_WIDTH * HOURS_FOR_DAY * 60 * 60); // 초
		return totalSecond;
	}
	private int getHour(int totalSecond) {
		int hour = totalSecond / 60 / 60;
		return hour;
	}
	private int getMinute(int totalSecond) {
		int minute = totalSecond / 60 % 60;
		return minute;
	}
	/**
	 * The repeated % 60 reduce to totalSecond % 60; 48630 gives 30.
	 */
	private int getSecond(int totalSecond) {
		int second = totalSecond % 60 % 60 % 60;
		return second;
	}
	
	public void setProgress(Calendar time) {
		setProgress(time, true);
	}
	
	/**
	 * Centers the window on the time of day of time, ignoring its date. For 13:30:00, 48600 s is
	 * 13.5 h, i.e. 162 units, so with a 12-unit window the left edge becomes 156. isSmoothScroll
	 * is only passed through to the listener.
	 */
	public void setProgress(Calendar time, boolean isSmoothScroll) {
		 float positionSecond = time.get(Calendar.HOUR_OF_DAY) * 60 * 60 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
		 float positionHour = positionSecond / 60 / 60;
		 float positionTimeLine = positionHour / HOURS_FOR_DAY * AXIS_WIDTH; 
		 float viewportWidth = positionTimeLine - mCurrentViewport.width() / 2;
		 float viewportHeight = mCurrentViewport.bottom;
		 setViewportBottomLeft(isSmoothScroll, viewportWidth, viewportHeight);
	}
	
	/**
	 * Same centering as setProgress(time), always reporting isSmoothScroll as true.
	 */
	public void setProgressPureTime(GregorianCalendar time) {
		 float positionSecond = time.get(Calendar.HOUR_OF_DAY) * 60 * 60 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
		 float positionHour = positionSecond / 60 / 60;
		 float positionTimeLine = positionHour / HOURS_FOR_DAY * AXIS_WIDTH; 
		 
		 float viewportWidth = positionTimeLine - mCurrentViewport.width() / 2;
		 float viewportHeight = mCurrentViewport.bottom;
		 setViewportBottomLeft(viewportWidth, viewportHeight);
	}
	
    /**
     * Draws the chart axes and labels onto the canvas.
     */
    private void drawAxes(Canvas canvas) {

        // Computes axis stops (in terms of numerical value and position on screen)
        int i;
        // maxSteps is the window width in units, so a 12-unit window gives an interval of 1 unit
        // (five minutes), and every other stop gets a label, i.e. one every ten minutes.
        computeAxisStops(
                mCurrentViewport.left,
                mCurrentViewport.right,
                (int) mCurrentViewport.width(),
                mXStopsBuffer);

        // Avoid allocation during draw if possible.
        if (mAxisXPositionsBuffer.length < mXStopsBuffer.numStops) {
        	// Buffers only grow, so steady scrolling does not allocate in onDraw.
        	mAxisXPositionsBuffer = new float[mXStopsBuffer.numStops];
        }
        if (mAxisXLinesBuffer.length < mXStopsBuffer.numStops * 4) {
            mAxisXLinesBuffer = new float[mXStopsBuffer.numStops * 4];
        }
        
        // Compute positions
        for (i = 0; i < mXStopsBuffer.numStops; i++) {
        	mAxisXPositionsBuffer[i] = getDrawX(mXStopsBuffer.stops[i].stop);
        }

        // Tick lines start marginTopValue below the label baseline and extend heightValue
        // downward; both come from dimension resources.
        float marginTopValue = getResources().getDimension(R.dimen.timeline_axis_margin_top);
        float heightValue= getResources().getDimension(R.dimen.timeline_axis_height);
        
        // Draws grid lines using drawLines (faster than individual drawLine calls)
        for (i = 0; i < mXStopsBuffer.numStops; i++) {
        	// Four floats per line (x0, y0, x1, y1); x is floored to whole pixels.
        	mAxisXLinesBuffer[i * 4 + 0] = (float)Math.floor(mAxisXPositionsBuffer[i]);
        	mAxisXLinesBuffer[i * 4 + 1] = (float) mContentRect.top - mLabelSeparation + marginTopValue;
            mAxisXLinesBuffer[i * 4 + 2] = (float)Math.floor(mAxisXPositionsBuffer[i]);
            mAxisXLinesBuffer[i * 4 + 3] = (float) mContentRect.top - mLabelSeparation + marginTopValue + heightValue;
        }
        // The count passed is the number of floats, four per stop.
        canvas.drawLines(mAxisXLinesBuffer, 0, mXStopsBuffer.numStops * 4, mGridPaint);

        // Draws X labels
        int labelOffset;
        int labelLength;
        for (i = 0; i < mXStopsBuffer.numStops; i++) {
            // Do not use String.format in high-performance code such as onDraw code.
            labelLength = formatFloat(mLabelBuffer, mXStopsBuffer.stops[i].stop, mXStopsBuffer.decimals);
            labelOffset = mLabelBuffer.length - labelLength;
            // The label paint is center-aligned, so each label is centered over its tick.
            canvas.drawText(mLabelBuffer, labelOffset, labelLength, mAxisXPositionsBuffer[i],
                    mContentRect.top - mLabelSeparation, mLabelTextPaint);
        }    
    }
    
    /**
     * Rounds the given number to one significant figure.
     *
     * 주어진 숫자를 유효 숫자 한 자리로 반올림 한다.
     */
    private static float roundToOneSignificantFigure(double num) {
        // d is the ceiling of log10 of the magnitude, and 10^(1-d) scales num so one digit remains
        // before the decimal point after rounding. For 23: d = 2, magnitude 0.1, round(2.3) = 2,
        // result 20. For 0.37: d = 0, magnitude 10, round(3.7) = 4, result 0.4.
        final float d = (float) Math.ceil((float) Math.log10(num < 0 ? -num : num));

        final int power = 1 - (int) d;
        final float magnitude = (float) Math.pow(10, power);
        final long shifted = Math.round(num*magnitude);
        return shifted/magnitude;
    }

    /**
     * Powers of ten indexed by the number of decimals formatFloat should produce.
     */
    private static final int[] POW10 = {1, 10, 100, 1000, 10000, 100000, 1000000};
    
    /**
     * Writes the label for the given axis value right-aligned into the output buffer
     * and returns the number of characters written.
     */
    private static int formatFloat(final char[] output , final float x , final int sigDigit) {
        // assuming output is large enough
        final float time = x/HOUR_AXIS_SPLIT;
    
    	// x is in axis units, so x / 12 is hours and time * 60 is minutes since midnight. The last
    	// two characters take minute % 10 and (minute / 10) % 6, the minute of the hour: for x =
    	// 162, time 13.5, minute 810 gives '0' and '3', so the tail is ':30'.
    	int minute = Math.round(time * 60);
    	
    	output[output.length - 1] = (char)(minute%10 + '0');
    	output[output.length - 2] = (char)((minute/10)%6 + '0');
    	output[output.length - 3] = ':';
    	
        // Exactly midnight is written as 00:00 directly.
        if (time == 0) {
            output[output.length - 4] = '0';
            output[output.length - 5] = '0';
            return 5;
        }
        
        boolean negative = false;
        float y = time;
        if (y < 0) {
            negative = true;
            y = -y;
        }

        // With the usual decimals of 0, the scaled value below is the whole hour, floor(13.5) =
        // 13.
        int relevantDigits = sigDigit;
        if (relevantDigits > POW10.length) relevantDigits = POW10.length - 1;

        long scaled = (long) Math.floor(y * POW10[relevantDigits]);
        int index = output.length - 4;
        int charCount = 3;

        // Writes digits right to left ahead of the colon; charCount starts at 3 for the ':MM'
        // already written. With decimals 0 the loop stops once scaled reaches 0.
        while (scaled != 0 || charCount < relevantDigits + 1) {
            int digit = (int) (scaled % 10);
            scaled /= 10;
            output[index--] = (char)(digit + '0');
            charCount++;
            if (charCount == relevantDigits) {
                output[index--] = '.';
                charCount++;
            }
        }
        if (negative) {
            output[index--] = '-';
            charCount++;
        }
        // Pads the hour to two digits: no hour digit written (charCount 3, as for 0.1667 h) gives
        // '00', and one digit (as for 2 h) gets a leading '0'. So x = 2 yields 00:10 and x = 26
        // yields 02:10.
        switch (charCount) {
            case 3:
                output[index--] = '0';
                output[index] = '0';
                charCount += 2;
                break;
            case 4:
                output[index] = '0';
                charCount++;
                break;
            default:
                break;
        }
        return charCount;
    }
    
    /**
     * 단위 길이당 한눈금의 길이를 계산한다
     *
     * Stops are counted from zero and kept from the given min on.
     */
    private static synchronized void computeAxisStops(float min, float max, int maxSteps,
                                                      AxisStops outStops) {
        double range = max - min;
        // A zero step count or an empty range yields no stops, with both arrays replaced by empty
        // ones.
        if (maxSteps == 0 || range <= 0) {
            outStops.stops = new AxisStops.Stop[] {};
            outStops.childStops = new AxisStops.Stop[] {};
            outStops.numStops = 0;
            outStops.numChildStops = 0;
            return;
        }

        // Find out how big the range should be
        double rawInterval = range / maxSteps;
        // The raw interval is rounded to one significant figure, then any leading digit above 5 is
        // bumped to the next power of ten: 7 becomes 10 and 70 becomes 100.
        double interval = roundToOneSignificantFigure(rawInterval);
        double intervalMag = Math.pow(10, (int) Math.log10(interval));
        int intervalSigDigit = (int) (interval / intervalMag);
        if (intervalSigDigit > 5) {
            // Use one order of magnitude higher, to avoid intervals like 0.9 or 90
        	interval = Math.floor(10 * intervalMag);
        }

        // first and last are the multiples of interval inside [min, max]; nextUp keeps a stop that
        // sits exactly on max despite float rounding.
        double first = Math.ceil(min / interval) * interval;  
        double last = Math.nextUp(Math.floor(max / interval) * interval);

        double f;
        int i;
        int j;
        int n = 0;
        outStops.numStops = 0;
        outStops.numChildStops = 0;
        // This first pass only counts, and n caps the walk at 289 values. Even multiples of
        // interval count as labelled stops and odd ones as child stops: for the window -6..6 with
        // interval 1 this gives 0, 2, 4, 6 as stops and 1, 3, 5 as child stops.
        for (f = 0; f <= last && n <= (int)AXIS_WIDTH; f += interval, n++) {
            if (f >= first) {
            	if(Math.round(f/interval)%2 == 0) {
                    outStops.numStops++;
            	} else {
            		outStops.numChildStops++;
            	}
            }
        }

        // allocate array size when you need to ( or allocation repeatedly at onDraw() )
        if (outStops.stops.length < outStops.numStops) {
            // Ensure stops contains at least numStops elements.
        	outStops.stops = new AxisStops.Stop[outStops.numStops];
        }
        if (outStops.childStops.length < outStops.numChildStops) {
            // Ensure childStops contains at least numChildStops elements.
        	outStops.childStops = new AxisStops.Stop[outStops.numChildStops];
        }

        // The second pass repeats the same walk to fill the arrays, reusing existing Stop objects
        // and creating one only where a slot is still null.
        for (f = 0, i = 0, j = 0, n = 0; f <= last && n <= (int)AXIS_WIDTH; f += interval, n++) {
            if (f >= first) {
            	if(Math.round(f/interval)%2 == 0) {
	                if (outStops.stops[i] == null) {
	                	outStops.stops[i] = new AxisStops.Stop();
	                }
	                
	                outStops.stops[i].stop = (float) f;
	                outStops.stops[i].position = n;
	                i++;
            	} else {
            		if (outStops.childStops[j] == null) {
            			outStops.childStops[j] = new AxisStops.Stop();
	                }
            		outStops.childStops[j].stop = (float) f;
            		outStops.childStops[j].position = n;
	                j++;
            	}
            }
        }

        // decimals is the number of digits needed to show the interval, e.g. 0.5 gives 1;
        // intervals of 1 or more give 0.
        if (interval < 1) {
        	outStops.decimals = (int) Math.ceil(-Math.log10(interval));
        } else {
        	outStops.decimals = 0;
        }
    }

  /**
   * Maps an axis value to a pixel x by linear interpolation over the content rect. With a content
   * width of 1200 px and a window of 156..168, axis value 162 lands at left + 600.
   */
  private float getDrawX(float viewportX) {
        return mContentRect.left
                + mContentRect.width()
                * (viewportX - mCurrentViewport.left)
                / mCurrentViewport.width();
    }
    
    /**
     * Inverse of getDrawX: maps a pixel x back to an axis value.
     */
    private float getReverseDrawX(float drawX) {
        return mCurrentViewport.left
        		+ mCurrentViewport.width() 
        		* (drawX - mContentRect.left) 
        		/ mContentRect.width();
    }
    
    /**
     * Only X is mapped; dest gets the viewport's top as y, and every point counts as a hit, so the
     * return value is always true.
     */
    private boolean hitTest(float x, float y, PointF dest) {
 
        float viewportX = mCurrentViewport.left
                + mCurrentViewport.width() * (x - mContentRect.left) / mContentRect.width();
        if (dest != null) {
            dest.set(viewportX, mCurrentViewport.top);
        }
        
        return true;
    }
	/**
	 * Pinch handling. The width check in onScale keeps the window at 12 units, so a pinch does not
	 * zoom; it recomputes the left edge so the axis value under the focus stays under it.
	 */
	private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener
            = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private float lastSpanX;
        private PointF viewportFocus = new PointF();

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // The hit point is the left end of the span rather than the focus; hitTest accepts any
            // point.
            float x = scaleGestureDetector.getFocusX() - scaleGestureDetector.getCurrentSpanX() / 2.0f;
            float y = scaleGestureDetector.getFocusY() - scaleGestureDetector.getCurrentSpanY() / 2.0f;

            if (!hitTest(x, y, viewportFocus)) {
                return false;
            }

            lastSpanX = ScaleGestureDetectorCompat.getCurrentSpanX(scaleGestureDetector);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            float spanX = ScaleGestureDetectorCompat.getCurrentSpanX(scaleGestureDetector);
            float currentWidth = mCurrentViewport.width();
            // newWidth would scale the width by the span ratio, but the next check replaces any
            // value other than 12 with 12.
            float newWidth = lastSpanX / spanX * currentWidth;
            float focusX = scaleGestureDetector.getFocusX();
            float focusY = scaleGestureDetector.getFocusY();

            hitTest(focusX, focusY, viewportFocus);

            // The visible width is kept fixed
            if (newWidth < HOUR_AXIS_SPLIT || newWidth > HOUR_AXIS_SPLIT) newWidth = HOUR_AXIS_SPLIT;
            // The left edge is placed so that viewportFocus.x stays at pixel focusX; top is reset
            // to 0, and right and bottom are rebuilt just below.
            mCurrentViewport.set(
                    viewportFocus.x
                            - newWidth * (focusX - mContentRect.left)
                            / mContentRect.width(),
                    0,
                    0,
                    0);
            mCurrentViewport.right = mCurrentViewport.left + newWidth;
            // Bottom is set from the pixel height, then constrainViewport clamps it back into the
            // empty Y range.
            mCurrentViewport.bottom = mCurrentViewport.top + mContentRect.height();

            constrainViewport();
            ViewCompat.postInvalidateOnAnimation(InteractiveTimeLine.this);

            lastSpanX = lastSpanX / newWidth * currentWidth;
            return true;
        }
    };

    private final GestureDetector.SimpleOnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // A touch stops any running fling, leaving the window where it is.
            forceFinish();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d(TAG, "onFling");
            // Velocities are negated because the scroller position grows as content moves against
            // the finger.
            fling((int) -velocityX, (int) -velocityY);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Sub-pixel moves are ignored. distanceX is pixels since the last event, positive when
            // the finger moves left; it is scaled to axis units, so on a 1200 px content area a
            // 100 px drag moves the window 1 unit, five minutes, later.
            if (Math.abs(distanceX) >= 1) {
                float viewportOffsetX = distanceX * mCurrentViewport.width() / mContentRect.width();
                setViewportBottomLeft(mCurrentViewport.left + viewportOffsetX, mCurrentViewport.bottom);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }
    };
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	Log.d(TAG, "onTouchEvent()");
    	// While disabled, every event is consumed and nothing moves.
    	if (!this.isEnabled) return true;
    	
        boolean retVal = false;
        
        // The UP or OUTSIDE event that clears the flag is still passed to the detectors below.
        if (isGestureTouching) {
        	int action = event.getAction();
        	if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE) {
        		isGestureTouching = false;
        	}
        	// The scale detector is fed first; the result is true if either detector handled the
        	// event.
        	boolean zoom = mScaleGestureDetector.onTouchEvent(event);
        	retVal = mGestureDetector.onTouchEvent(event) || zoom;
        	} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
        		Log.d(TAG, "isGestureTouching");
        		isGestureTouching = true;
            boolean zoom = mScaleGestureDetector.onTouchEvent(event);
            retVal = mGestureDetector.onTouchEvent(event) || zoom;
        }
        
        return retVal || super.onTouchEvent(event);
    }
    
    /**
     * Last finger x, reused by each repeat of the edge scroll.
     */
    private float mSaveEdgeX = 0;
    /**
     * Posts the edge-scroll repeats on the main thread.
     */
    private Handler mEdgeHandler = new Handler(Looper.getMainLooper());
	private Runnable mEdgeRunnable = new Runnable() {
		public void run() {
			// Any view animation is cancelled before each repeat.
			Animation a = getAnimation();
			if (a != null) {
				a.cancel();
			}
			computeEdgeScroll(mSaveEdgeX);
		}
	};
    
    /**
     * While x lies in the outer eleventh of the content width on either side, moves the window by
     * width / 72 (1/6 unit, 50 seconds for a 12-unit window) toward that side and repeats every 20
     * ms with the saved x. Any pending repeat is removed first, so at most one is queued, and an x
     * in the middle ends the repetition. Always returns true.
     */
    private boolean computeEdgeScroll(float x) {
    	
    	float ONE_TEN_CONTENT = mContentRect.width() / 11f;
    	float NINE_TEN_CONTENT = ONE_TEN_CONTENT * 10;
    	
    	float ONE_SEVENTY_VIEWPORT = mCurrentViewport.width() / 72f;
    	
    	mEdgeHandler.removeCallbacks(mEdgeRunnable);
    	
    	if (x < ONE_TEN_CONTENT) {
    		setViewportBottomLeft(mCurrentViewport.left - ONE_SEVENTY_VIEWPORT, mCurrentViewport.bottom);
    		mSaveEdgeX = x;
    		mEdgeHandler.postDelayed(mEdgeRunnable, 20);
    	} else if (x > NINE_TEN_CONTENT) {
    		setViewportBottomLeft(mCurrentViewport.left + ONE_SEVENTY_VIEWPORT, mCurrentViewport.bottom);
    		mSaveEdgeX = x;
    		mEdgeHandler.postDelayed(mEdgeRunnable, 20);
    	}

		return true;
	}
    
    /**
     * Clamps left and top to the axis minimums and right and bottom to the maximums, keeping right
     * and bottom at least one float step above left and top so the rectangle never has zero size.
     * It does not shift the window, so clamping right can shrink its width.
     */
    private void constrainViewport() {
        mCurrentViewport.left = Math.max(AXIS_X_MIN, mCurrentViewport.left);
        mCurrentViewport.top = Math.max(AXIS_Y_MIN, mCurrentViewport.top);
        mCurrentViewport.bottom = Math.max(Math.nextUp(mCurrentViewport.top),
                Math.min(AXIS_Y_MAX, mCurrentViewport.bottom));
        mCurrentViewport.right = Math.max(Math.nextUp(mCurrentViewport.left),
                Math.min(AXIS_X_MAX, mCurrentViewport.right));
    }
    
    /**
     * Stops the scroller at its current point and snapshots the viewport; onDown calls it on every
     * ACTION_DOWN.
     */
    public void forceFinish() {
        mScrollerStartViewport.set(mCurrentViewport);
        mScroller.forceFinished(true);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Converts the window's left edge to a pixel offset on a virtual surface 300 / 12 = 25 content
     * widths wide. With a 1000 px content area the surface is 25000 px, left -6 maps to 0, and the
     * scroller may travel up to 24000 px, which computeScroll maps back to left 282, the clamp
     * limit.
     */
    private void fling(int velocityX, int velocityY) {
        // Flings use math in pixels (as opposed to math based on the viewport).
        computeScrollSurfaceSize(mSurfaceSizeBuffer);
        mScrollerStartViewport.set(mCurrentViewport);
        int startX = (int)(mSurfaceSizeBuffer.x * (mScrollerStartViewport.left - AXIS_X_MIN) / (AXIS_X_MAX - AXIS_X_MIN));
        int startY = (int)(mSurfaceSizeBuffer.y * (AXIS_Y_MAX - mScrollerStartViewport.bottom) / (AXIS_Y_MAX - AXIS_Y_MIN));
        mScroller.forceFinished(true);
        mScroller.fling(
                startX,
                startY,
                velocityX,
                velocityY,
                0, mSurfaceSizeBuffer.x - mContentRect.width(),
                0, mSurfaceSizeBuffer.y - mContentRect.height(),
                mContentRect.width() / 2,
                mContentRect.height() / 2);
        ViewCompat.postInvalidateOnAnimation(this);
    }
    
    /**
     * Scales the content size by the full axis span over the visible span; the Y value comes out 0
     * because the Y span is 0.
     */
    private void computeScrollSurfaceSize(Point out) {
        out.set(
                (int) Math.ceil(mContentRect.width() * (AXIS_X_MAX - AXIS_X_MIN) / mCurrentViewport.width()),
                (int) Math.ceil(mContentRect.height() * (AXIS_Y_MAX - AXIS_Y_MIN) / mCurrentViewport.height()));
    }
 
    /**
     * Called by the framework during drawing. While the scroller is animating, this maps its pixel
     * position back to axis units and moves the window, whose redraw request brings the next call.
     * When the surface height is 0, the Y branch keeps the current bottom.
     */
    @Override
    public void computeScroll() {
    	super.computeScroll();
        
        if (mScroller.computeScrollOffset()) {
            computeScrollSurfaceSize(mSurfaceSizeBuffer);
            int currX = mScroller.getCurrX();
            int currY = mScroller.getCurrY();

            setViewportBottomLeft(
                    (currX * (AXIS_X_MAX - AXIS_X_MIN) / mSurfaceSizeBuffer.x) + AXIS_X_MIN,
                    mSurfaceSizeBuffer.y > 0
                            ? AXIS_Y_MAX - (currY * (AXIS_Y_MAX - AXIS_Y_MIN) / mSurfaceSizeBuffer.y)
                            : mCurrentViewport.bottom);

        }
    }
    
    /**
     * Moves the window with isSmoothScroll reported as true.
     */
    private void setViewportBottomLeft(float x, float y) {
    	setViewportBottomLeft(true, x, y);
    }
    
    /**
     * Keeps width and height, clamping x to -6..(294 - width) and y so the rectangle stays in the
     * Y range; for a 12-unit window the left edge stays in -6..282. Then it redraws and, if a
     * listener is set, reports the centered time, which is null before setTimeLine.
     */
    private void setViewportBottomLeft(boolean isSmoothScroll, float x, float y) {

		float currentWidth = mCurrentViewport.width();
        float currentHeight = mCurrentViewport.height();

        x = Math.max(AXIS_X_MIN, Math.min(x, AXIS_X_MAX - currentWidth));
        y = Math.max(AXIS_Y_MIN + currentHeight, Math.min(y, AXIS_Y_MAX));

        mCurrentViewport.set(x, y - currentHeight, x + currentWidth, y);

        ViewCompat.postInvalidateOnAnimation(this);
        
        if (mListener != null) {
        	GregorianCalendar calendar = getCurrentTime();
			mListener.onLocate(calendar, isSmoothScroll);
		}
    }
    
    /**
     * Only sets the touch gate; super is not called, so the View's own enabled state is unchanged.
     */
    @Override
    public void setEnabled(boolean enable) {
    	this.isEnabled = enable;
    }
    
    /**
     * Animates a relative move on a new thread: the distance is split into duration / 10 steps
     * applied every 10 ms, e.g. 30 units over 500 ms is 50 steps of 0.6. When the remainder is
     * smaller than a step it is applied whole and zeroed, which ends the loop despite float
     * rounding. A duration under 10 makes the divisor 0 and the step infinite, so the whole
     * distance moves at once.
     */
    private void scrollViewportBottomLeft(final float distance, final int duration) {
    	new Thread(new Runnable() {

			@Override
			public void run() {
				float tmpDistance = distance;
				float distancePerInterval = distance / (duration/10);
				while (true) {
					if (tmpDistance == 0) {
						break;
					} else {
						if (Math.abs(tmpDistance) < Math.abs(distancePerInterval)) {
							distancePerInterval = tmpDistance;
							tmpDistance = 0;
						} else {
							tmpDistance -= distancePerInterval;
						}
					}
					setViewportBottomLeft(mCurrentViewport.left + distancePerInterval, mCurrentViewport.bottom);
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {	
						e.printStackTrace();
					}
				}
			}
		}).start();
    }

    /**
     * Builds a new InteractiveTimeLineCalcTimeRect on each draw and passes it the content rect,
     * window, data and event type to paint the event blocks.
     */
    private void drawTimeTable(Canvas canvas){
    	InteractiveTimeLineCalcTimeRect mTimeLineDraw = new InteractiveTimeLineCalcTimeRect( 
    			getContext(), HOURS_FOR_DAY, AXIS_WIDTH);
    	mTimeLineDraw.drawTimeTable(canvas, mContentRect, mCurrentViewport, mTimeLineData, mEventType);
    }
    
	/**
	 * Finds the time line data at the touched position and scrolls to it
	 * when the position lies outside of the data.
	 */
	private float searchLocation(float x) {
		
		// Set when the touched point lies inside an entry.
		boolean isScroll = false;
		float touched = getReverseDrawX(x);
		float s = touched;
		
		float start = 0;
    	
		// Search
    	for (int i = 0; i < mTimeLineData.size(); i++) {

    		// Entries are walked in list order, and the first whose end is at or after the touch
    		// decides: inside it nothing scrolls, while before it, in a gap, the target snaps to
    		// its start.
    		TimeLineData timeLineData = mTimeLineData.get(i);
    		GregorianCalendar startCalendar = timeLineData.getStartCalendar();
    		float st = convertTime(startCalendar);
    		GregorianCalendar endCalendar = timeLineData.getEndCalendar();
    		float ed = convertTime(endCalendar);
    		
    		// start remembers the first entry's start, the target used when the touch lies past
    		// every entry.
    		if (i == 0) start = st;
    		
    		// start Time Search
    		if (s <= ed) {
    			if (s >= st) {
        			isScroll = true;
        			break;
    			} else {
    				// out of time
    				s = st;
    				break;
    			}
    		}
		}
    	// out of time
    	if (!isScroll) {
    		// s unchanged means no entry ended at or after the touch (or the list is empty,
    		// leaving start 0), so the target is the first entry's start; otherwise it is the
    		// start of the entry after the gap. The returned pixel x uses the current window,
    		// before the threaded scroll runs.
    		if (s == touched) {
    			scrollAfterSearching(start);
    			return getDrawX(start);
    		} else {
    			scrollAfterSearching(s);
    			return getDrawX(s);
    		}
		}
    	
    	return x;
	}
	
	/**
	 * Does nothing when s is already in the window; otherwise scrolls over 500 ms by the distance
	 * that centers s. Near the right end the move aims the left edge at 294, which the clamp stops
	 * at 294 - width; near the left end it aims it at -6.
	 */
	private void scrollAfterSearching(float s) {
		
		float tmpLeft = mCurrentViewport.left;
		float tmpRight = mCurrentViewport.right;
		float tmpWidth = mCurrentViewport.width();
		
		if (tmpLeft <= s && s <= tmpRight) {
			// If touch area is visible in limited area
		} else {
			float tmpWidthAvg = tmpWidth / 2;
			float tmpStartPosition = AXIS_X_MIN + tmpWidthAvg;
			float f = s - (tmpLeft + tmpWidthAvg);
			if (s > AXIS_X_MAX - tmpWidthAvg) {
				f = AXIS_X_MAX - tmpLeft;
			} else if (s < tmpStartPosition) {
				f = AXIS_X_MIN - tmpLeft;
			}
			scrollViewportBottomLeft(f, 500);
		}
	}
	
    /**
     * The bitmap's top comes from a dimension resource, and the time text uses the same baseline
     * as the axis labels; both sit at the content's horizontal center.
     */
    private void drawLocator(Canvas canvas) {
    	
    	// Bitmap
    	float x = mContentRect.centerX();
    	int bitmapWidth = mIndicatorBitmap.getWidth();
    	Resources res = getResources();
    	float dim = res.getDimension(R.dimen.timeline_indicator_bitmap_top);
    	canvas.drawBitmap(mIndicatorBitmap
    			, x - bitmapWidth / 2
    			, dim
    			, mIndicatorPaint);

    	// Text
    	String locateText = getCurrentLocateTime();
        canvas.drawText(locateText, x, mContentRect.top - mLabelSeparation, mLocatorTextPaint);
    }
    
	/**
	 * Formats the centered time as HH:MM with seconds dropped, not rounded; at the far right the
	 * hour reaches 24, giving 24:00.
	 */
	private String getCurrentLocateTime() {
		int second = getTotalSecond();
		int hour = getHour(second);
		int minute = getMinute(second);
		
		String strMinute = String.format (Locale.US, "%02d", minute);
		String locateText = String.format (Locale.US, "%02d:%s", hour , strMinute);
		return locateText;
	}
	
	/**
	 * Saves the viewport rectangle object itself; it is written out as four floats when parcelled.
	 */
	@Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.viewport = mCurrentViewport;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // The restored rectangle replaces the field, so the window's position and width come back
        // as saved.
        mCurrentViewport = ss.viewport;
    }

    /**
     * Carries the viewport through a Parcel as left, top, right, bottom.
     */
    public static class SavedState extends android.view.View.BaseSavedState {
        private RectF viewport;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(viewport.left);
            out.writeFloat(viewport.top);
            out.writeFloat(viewport.right);
            out.writeFloat(viewport.bottom);
        }
        
        public static final Parcelable.Creator<SavedState> CREATOR
                = ParcelableCompat.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        });

        SavedState(Parcel in) {
            super(in);
            // Java evaluates arguments left to right, so the reads match the write order in
            // writeToParcel.
            viewport = new RectF(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
        }
    }
	
	/**
	 * Maps a calendar's time of day to axis units, ignoring the date; null maps to 0. 06:00:00 is
	 * 21600 of 86400 seconds, giving 72.
	 */
	private static float convertTime(GregorianCalendar calendar) {
		
		if (calendar == null) return 0;
		
		int hour = calendar.get(GregorianCalendar.HOUR_OF_DAY) * 60 * 60;
		int minute = calendar.get(GregorianCalendar.MINUTE) * 60;
		int second = calendar.get(GregorianCalendar.SECOND);
		float time = hour + minute + second;
		float total = 60 * 60 * HOURS_FOR_DAY; // second
		return time / total * AXIS_WIDTH;		
	}

	/**
	 * Replaces any previous listener; null stops notifications.
	 */
	public void setLocatorListener(LocatorListener listener) {
		this.mListener = listener;
	}
	
}
