/*
 * Turns each TimeLineData's start and end time of day into positions on an axis AXIS_WIDTH wide
 * that spans HOURS_FOR_DAY hours. It keeps the run of entries that overlaps the visible viewport,
 * groups them by EventType, and maps each into a bar across the content rect's height filled with
 * the type's color. drawTimeTable drives the steps: it clears both maps, computeTimeTable fills
 * mMapTimeTableBuffer, and setTimeDataRectFs turns that into mMapRectF. Each type's bars are then
 * drawn in enum order, so later types paint over earlier ones.
 */
package com.priveria.wisenetlife.timeline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

/*
 * 타임라인의 time 막대 Rect 를 EventType 별로 계산하고 그린다.
 */
public class InteractiveTimeLineCalcTimeRect {



    private EventType selectEventType;

    /**
     * Both are set on each drawTimeTable call. mContentRect is the screen area in pixels and
     * mCurrentViewport is the visible span in axis units; getDrawX maps between them.
     */
    private Rect mContentRect;
    private RectF mCurrentViewport;
    /**
     * Holds the bars per type from the last draw; a type with no bars maps to null or is absent.
     */
    private Map<EventType, RectF[]> mMapRectF = new HashMap<>();



    private static class TimeTable {
        /**
         * Start and end in axis units; end can exceed one day's width when an entry crosses
         * midnight.
         */
        public static class TimeData {
            float start;
            float end;
        }

        ArrayList<TimeData> times = new ArrayList<>();
    }

    private final Map<EventType, TimeTable> mMapTimeTableBuffer = new HashMap<>();     // allocations 최소화 위해


    /**
     * These are static, so every instance shares the context and scale passed to the most recent
     * constructor call.
     */
    private static Context context_;
    private static int HOURS_FOR_DAY;
    private static float AXIS_WIDTH;

    InteractiveTimeLineCalcTimeRect(Context context, int dayTime, float axisWidth) {

        context_ = context;
        HOURS_FOR_DAY = dayTime;
        AXIS_WIDTH = axisWidth;
    }


    public void drawTimeTable(Canvas canvas,
                              Rect rectF,
                              RectF lineRect,
                              ArrayList<TimeLineData> timeDatas,
                              EventType eventType) {



        mContentRect = rectF;
        mCurrentViewport = lineRect;
        selectEventType = eventType;

        // The maps must be cleared first, or bars from the previous draw would be painted again
        // when this call finds nothing in view.
        initDraw();
        computeTimeTable(mCurrentViewport.left, mCurrentViewport.right, timeDatas);
        setTimeDataRectFs();
        for (EventType type : EventType.values()) {
            setDrawRect(canvas, mMapRectF.get(type), type);
        }
    }

    private void initDraw() {
        mMapRectF.clear();
        mMapTimeTableBuffer.clear();
    }


    /**************************** time table *********************************/
    private void computeTimeTable(float startX, float endX, ArrayList<TimeLineData> timeDatas) {
        // An empty or inverted viewport leaves both maps empty, so nothing is drawn.
        if (endX - startX <= 0)
            return;

        int compStartIndex = -1;
        int compEndIndex = -1;

        int size = timeDatas.size();
        for (int dataIndex = 0; dataIndex < size; dataIndex++) {
            TimeLineData timeData = timeDatas.get(dataIndex);
            float start = convertTime(timeData.getStartCalendar());
            float end = convertTime(timeData.getEndCalendar());
            // An end before its start means the entry crosses midnight, so one full day is added.
            // With 24 hours over a width of 1000, 23:00–01:00 becomes 958.3 to 1041.7.
            if (end < start)
                end += 24f / HOURS_FOR_DAY * AXIS_WIDTH;
            // Skips entries that lie wholly before or wholly after the viewport.
            if (startX > end || start > endX)
                continue;

            // 시작점,끝 index 찾는다.
            if (compStartIndex == -1) {
                // Because dataIndex only grows, compStartIndex ends as the first overlapping entry
                // and compEndIndex as the last.
                compStartIndex = dataIndex;
                compEndIndex = dataIndex;
            } else {
                if (dataIndex < compStartIndex) {
                    compStartIndex = dataIndex;
                }
                if (dataIndex > compEndIndex) {
                    compEndIndex = dataIndex;
                }
            }
        }
        if (compStartIndex == -1) {
            return;
        }
        TimeTable[] timeTableTemp = new TimeTable[EventType.values().length];
        for (int i = 0; i < timeTableTemp.length; i++) {
            timeTableTemp[i] = new TimeTable();
        }

        int timeTableTempCount = compStartIndex;

        // Takes every entry from the first to the last overlapping index, including any in between
        // that lie outside the viewport.
        while (timeTableTempCount <= compEndIndex) {
            TimeTable.TimeData timeData = new TimeTable.TimeData();
            TimeLineData data = timeDatas.get(timeTableTempCount);
            timeData.start = convertTime(data.getStartCalendar());
            timeData.end = convertTime(data.getEndCalendar());
            if (timeData.end < timeData.start)
                timeData.end += 24f / HOURS_FOR_DAY * AXIS_WIDTH;

            // An entry whose event type matches no constant, such as null, is added to no table.
            for (EventType type : EventType.values()) {
                if (data.getEventType() == type) {
                    timeTableTemp[type.ordinal()].times.add(timeData);
                    break;
                }
            }
            timeTableTempCount++;
        }

        // Every type gets a table, possibly an empty one, so setTimeDataRectF never receives null
        // here.
        for (EventType type : EventType.values()) {
            mMapTimeTableBuffer.put(type, timeTableTemp[type.ordinal()]);
        }
    }

    private void setTimeDataRectFs() {
        if (mMapTimeTableBuffer.size() > 0) {
            for (EventType type : EventType.values()) {
                TimeTable timeTable = mMapTimeTableBuffer.get(type);
                setTimeDataRectF(type, timeTable);
            }
        }
    }

    private void setTimeDataRectF(EventType type, TimeTable timeTable) {

        RectF rectFs[];

        int size = timeTable.times.size();
        if (size > 0) {
            rectFs = new RectF[size];
            for (int dataIndex = 0; dataIndex < size; dataIndex++) {

                TimeTable.TimeData data = timeTable.times.get(dataIndex);
                // Clamps the bar to the viewport before mapping, so it never extends past the
                // content rect's edges for overlapping data.
                float time1 = Math.max(mCurrentViewport.left, data.start);
                float time2 = Math.min(mCurrentViewport.right, data.end);
                float left = getDrawX(time1);
                float right = getDrawX(time2);
                rectFs[dataIndex] = new RectF();
                rectFs[dataIndex].set(left, mContentRect.top, right, mContentRect.bottom);
            }
        } else {
            rectFs = null;
        }

        mMapRectF.put(type, rectFs);
    }

    private void setDrawRect(Canvas canvas, RectF rectFs[], EventType type) {
        // Types with no bars, or with no entry in the map, draw nothing.
        if(rectFs == null || rectFs.length <= 0)
            return;

        final Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(context_, type.color_2));

        for (RectF drawRect : rectFs) {
            canvas.drawRect(drawRect, paint);
        }
    }


    /*************************** TIME UTILS ********************************/
    private float getDrawX(float x) {
        // Linear map from axis units to pixels. With a content rect starting at 0 and 500 wide,
        // and a viewport of 250..500, x = 375 gives 0 + 500 * 125 / 250 = 250.
        return mContentRect.left + mContentRect.width() * (x - mCurrentViewport.left) / mCurrentViewport.width();
    }


    private static float convertTime(GregorianCalendar cal) {
        if (cal == null)
            return 0;
        // Seconds since midnight as a fraction of HOURS_FOR_DAY hours, scaled to AXIS_WIDTH. With
        // 24 hours and a width of 1000, 06:00 gives 21600 / 86400 * 1000 = 250; a null calendar
        // gives 0.
        return (cal.get(Calendar.HOUR_OF_DAY) * 60 * 60
                + cal.get(Calendar.MINUTE) * 60
                + cal.get(Calendar.SECOND)) / (float) (HOURS_FOR_DAY * 60 * 60) * AXIS_WIDTH;
    }
}
