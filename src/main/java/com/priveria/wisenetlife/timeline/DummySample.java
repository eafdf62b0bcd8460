/*
 * Builds test timeline entries that split the day into nTimeAreaCount slots in order, with one
 * entry per slot. Each entry has fixed device, session, video and thumbnail values, and the
 * EVENT_TYPE_ALL name as its type string. makeDummySampleRandomEvent builds the same list and then
 * overwrites each entry's event type with a random EventType.
 */
package com.priveria.wisenetlife.timeline;

import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * 간편한 확인에 필요한 더미 샘플 만들기 - TEST/TEMP 용
 */
public class DummySample {

    /**
     * A count of zero throws ArithmeticException in the integer division that sizes the slots.
     */
    public static ArrayList<TimeLineData> makeDummySample(final int nTimeAreaCount) {
        ArrayList<TimeLineData> timeLineDatas = new ArrayList<>();

        // 하루를 구역별로 나누어 구역마다 샘플 하나씩 만든다
        int sampleRectSize = 25 / nTimeAreaCount - 1;

        Dummy dummy = new Dummy();

        for (int i = 0; i < nTimeAreaCount; i++) {

            TimeLineData timeLineData = new TimeLineData((long) i,     // nDBIndex
                    "deviceId",
                    dummy.eventType.toString(),
                    "1",                                    // nSessionID
                    "http://www.html5videoplayer.net/videos/toystory.mp4",
                    dummy.time,                             // timeOffset;
                    128,                                    // nTimeLength;
                    "https://d30y9cdsu7xlg0.cloudfront.net/png/626764-200.png");


            // Slot i starts at hour i*(size+1) and ends at minute 30 of hour (i+1)*size+i, where
            // size = 25 / nTimeAreaCount - 1 in integer division. For 4 slots the size is 5, which
            // gives 0:00–5:30, 6:00–11:30, 12:00–17:30 and 18:00–23:30.
            GregorianCalendar gCal = new GregorianCalendar(2017, 1, 1, i * sampleRectSize + i, 0);
            GregorianCalendar gCal2 = new GregorianCalendar(2017, 1, 1, (i + 1) * sampleRectSize + i, 30);
            timeLineData.setStartCalendar(gCal);
            timeLineData.setEndCalendar(gCal2);

            timeLineDatas.add(timeLineData);
        }

        return timeLineDatas;
    }

    public static ArrayList<TimeLineData> makeDummySampleRandomEvent(final int nTimeAreaCount) {

        ArrayList<TimeLineData> timeLineDatas = makeDummySample(nTimeAreaCount);

        for (TimeLineData data : timeLineDatas) {
            // The random index always lands inside values(), so each entry gets one of the enum
            // constants.
            data.setEventType(EventType.values()[getRandom()]);
        }

        return timeLineDatas;
    }

    /**
     * makeDummySample reads eventType, whose toString gives "Normal", and time, which it passes as
     * the video time offset.
     */
    static class Dummy {
        ArrayList<TimeLineData> timeLineDatas = new ArrayList<>();


        public java.util.GregorianCalendar mStartCalendar = new java.util.GregorianCalendar(2017, 1, 1, 0, 0);
        public java.util.GregorianCalendar mEndCalendar = new java.util.GregorianCalendar(2017, 1, 1, 23, 59);

        public VideoResolution mVideoResolution = new VideoResolution();

        public int mDbIndex = 0;


        public EventType eventType = EventType.EVENT_TYPE_ALL;


        public String time = "2017-11-20T00:00:00.000";   // video time offset
    }


    // EventType 인덱스 중 하나를 무작위로 반환
    public static int getRandom() {
        // Math.random returns a value in [0, 1), so the product truncates to an index from 0 to
        // values().length - 1. With the three constants that is 0, 1 or 2.
        return (int) (Math.random() * EventType.values().length);
    }
}
