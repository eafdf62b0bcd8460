/*
 * Holds one recorded timeline segment, built either from a device record (start and end strings
 * "yyyy-MM-dd HH:mm:ss") or from a cloud record (an ISO-style start plus a duration in seconds).
 * Both constructors map the free-text event type to EventType through the regex patterns, then
 * parse the times into startCalendar and endCalendar and rewrite startTime and endTime as
 * "yyyy-MM-ddTHH:mm:ss". A parse failure leaves both calendars null and sets flagTimeFormatError.
 * Callers should check getTimeFormatError before sorting or copying, because compareTo and the
 * copy constructor read the calendars. Instances sort by start time.
 */
package com.priveria.wisenetlife.timeline;

import android.support.annotation.NonNull;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeLineData implements Comparable<TimeLineData>, Cloneable {
    private static final long serialVersionUID = 6423067497862175382L;
    private Long index;
    private String deviceId;
    private GregorianCalendar startCalendar = null;
    private GregorianCalendar endCalendar = null;
    private EventType eventType;                        //EVENT_TYPE_ALL, EVENT_TYPE_CONTINUOUS, EVENT_TYPE_MOTION
    private int subDeviceId;
    private int duration;
    private String fileName;
    private boolean isDeviceMode;  //true=Device false=Cloud
    private String startTime;
    private String endTime;
    private String thumbnailUri;
    /**
     * Set to true only in makeCloudTime or makeDeviceTime when parsing throws ParseException; the
     * two calendars are nulled at the same moment.
     */
    private boolean flagTimeFormatError = false;

    /**
     * String.matches needs the whole string to match, so "Motion" counts as motion but "MOTION"
     * matches none of the patterns and ends up as EVENT_TYPE_ALL.
     */
    private String patternAllEvent = "(all|All)";
    private String patternContinousEvent = "(continous|Continous|normal|Normal)";
    private String patternMotionEvent = "(motion|Motion|MotionDetected|MotionDetection|motiondetected|motiondetection)";

    private String eventString;

    private enum MONTH {JAN, FEB, MAR, APR, MAY, JUN, JUL, AUG, SEP, OCT, NOV, DEC};

    public TimeLineData() {}

    /**
     * Deep-copies the two calendars, so moving the copy's times leaves the source unchanged. The
     * source must have non-null calendars, which means it must not have been flagged with a time
     * format error.
     */
    public TimeLineData(TimeLineData timeLineData) {
        this.index = timeLineData.index;
        this.deviceId = timeLineData.deviceId;
        this.startCalendar = (GregorianCalendar) timeLineData.startCalendar.clone();
        this.endCalendar = (GregorianCalendar) timeLineData.endCalendar.clone();
        this.eventType = timeLineData.eventType;
        this.subDeviceId = timeLineData.subDeviceId;
        this.fileName = timeLineData.fileName;
        this.duration = timeLineData.duration;
        this.thumbnailUri = timeLineData.thumbnailUri;
        this.isDeviceMode = timeLineData.isDeviceMode;
        this.startTime = timeLineData.startTime;
        this.endTime = timeLineData.endTime;
        this.flagTimeFormatError = timeLineData.flagTimeFormatError;
    }

    /**
     * Device form: if parsing succeeds, makeDeviceTime overwrites the raw startTime and endTime
     * stored just before it with the "T"-separated form; if parsing fails, the raw strings remain.
     */
    public TimeLineData(Long index, String deviceId, String eventType, int subDeviceId, String fileName, String startTime, String endTime, String thumbnailUri) {
        this.isDeviceMode = true;
        this.index = index;
        this.deviceId = deviceId;
        this.setEventType(eventType);
        this.subDeviceId = subDeviceId;
        this.fileName = fileName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.thumbnailUri = thumbnailUri;
        this.makeDeviceTime(startTime, endTime);
    }

    /**
     * Cloud form: subDeviceId arrives as text and is parsed with Integer.valueOf, so non-numeric
     * text throws NumberFormatException. endTime is never passed in and is only derived from
     * startTime plus duration.
     */
    public TimeLineData(Long index, String deviceId, String eventType, String subDeviceId, String fileName, String startTime, int duration, String thumbnailUri) {
        this.isDeviceMode = false;
        this.index = index;
        this.deviceId = deviceId;
        this.setEventType(eventType);
        this.subDeviceId = Integer.valueOf(subDeviceId).intValue();
        this.fileName = fileName;
        this.duration = duration;
        this.startTime = startTime;
        this.thumbnailUri = thumbnailUri;
        this.makeCloudTime(startTime, duration);
    }

    public GregorianCalendar getStartCalendar() {
        return this.startCalendar;
    }

    public GregorianCalendar getEndCalendar() {
        return this.endCalendar;
    }

    public void setStartCalendar(GregorianCalendar startCalendar) {
        this.startCalendar = startCalendar;
    }

    public void setEndCalendar(GregorianCalendar endCalendar) {
        this.endCalendar = endCalendar;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    /**
     * Patterns are tried in order and anything unrecognised falls back to EVENT_TYPE_ALL. For
     * example, "normal" gives CONTINUOUS and "alarm" gives ALL. A null argument throws.
     */
    public void setEventType(String eventType) {
        if (eventType.matches(this.patternAllEvent)) {
            this.eventType = EventType.EVENT_TYPE_ALL;
        }
        else if (eventType.matches(this.patternContinousEvent)) {
            this.eventType = EventType.EVENT_TYPE_CONTINUOUS;
        }
        else if (eventType.matches(this.patternMotionEvent)) {
            this.eventType = EventType.EVENT_TYPE_MOTION;
        }
        else {
            this.eventType = EventType.EVENT_TYPE_ALL;
        }
    }

    public Long getIndex() {
        return this.index;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getSubDeviceId() {
        return this.subDeviceId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public String getStartTime() {
        return this.startTime;
    }

    public String getEndTime() {
        return this.endTime;
    }

    public EventType getEventType() {
        return this.eventType;
    }

    public String getThumbnailUri() {
        return this.thumbnailUri;
    }

    public boolean isDeviceMode() {
        return this.isDeviceMode;
    }

    /**
     * Fields are not zero-padded; for example, 5 March 2020 09:07:00 prints as "2020-3-5T9:7:0". A
     * null calendar prints as an empty side.
     */
    public String toString() {
        String start = "";
        String end = "";

        if (this.startCalendar != null) {
            start = String.format(Locale.ENGLISH, "%d-%d-%dT%d:%d:%d", this.startCalendar.get(Calendar.YEAR), this.startCalendar.get(Calendar.MONTH) + 1, this.startCalendar.get(Calendar.DAY_OF_MONTH), this.startCalendar.get(Calendar.HOUR_OF_DAY), this.startCalendar.get(Calendar.MINUTE), this.startCalendar.get(Calendar.SECOND));
        }

        if (this.endCalendar != null) {
            end = String.format(Locale.ENGLISH, "%d-%d-%dT%d:%d:%d", this.endCalendar.get(Calendar.YEAR), this.endCalendar.get(Calendar.MONTH) + 1, this.endCalendar.get(Calendar.DAY_OF_MONTH), this.endCalendar.get(Calendar.HOUR_OF_DAY), this.endCalendar.get(Calendar.MINUTE), this.endCalendar.get(Calendar.SECOND));
        }

        return start + ", " + end;
    }

    /**
     * Uses the default time zone. For example, "2020-03-05T09:07:00" with a duration of 90 gives
     * an endTime of "2020-03-05T09:08:30".
     */
    private void makeCloudTime(String time, int duration) {

        SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            SimpleDateFormat iso8601Format = spdf;
            Date date = iso8601Format.parse(time);

            if (startCalendar == null) this.startCalendar = new GregorianCalendar();
            if (endCalendar == null) this.endCalendar = new GregorianCalendar();

            this.startCalendar.setTime(date);
            // The end calendar is a copy of the start instant, so the add below moves only the
            // end.
            this.endCalendar.setTime(this.startCalendar.getTime());
            this.endCalendar.add(Calendar.SECOND, duration);

            SimpleDateFormat iso8601NewFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            this.endTime = iso8601NewFormat.format(this.endCalendar.getTime());
        } catch (ParseException e) {
            this.flagTimeFormatError = true;
            this.startCalendar = null;
            this.endCalendar = null;
        }
    }

    /**
     * The parameters shadow the calendar fields, so "this." is required to reach the fields. The
     * start is parsed and stored before the end. If only the end fails to parse, startTime has
     * already been rewritten even though both calendars are then nulled.
     */
    private void makeDeviceTime(String startCalendar, String endCalendar) {
        SimpleDateFormat deviceDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date startDate = deviceDateTimeFormat.parse(startCalendar);

            if (this.startCalendar == null) this.startCalendar = new GregorianCalendar();

            this.startCalendar.setTime(startDate);
            String s1 = new SimpleDateFormat("yyyy-MM-dd").format(startDate);
            String s2 = new SimpleDateFormat("HH:mm:ss").format(startDate);
            // For example, "2020-03-05 09:07:00" becomes "2020-03-05T09:07:00".
            this.startTime = s1 + "T" + s2;

            Date endDate = deviceDateTimeFormat.parse(endCalendar);

            if (this.endCalendar == null) this.endCalendar = new GregorianCalendar();

            this.endCalendar.setTime(endDate);
            s1 = new SimpleDateFormat("yyyy-MM-dd").format(endDate);
            s2 = new SimpleDateFormat("HH:mm:ss").format(endDate);
            this.endTime = s1 + "T" + s2;

        } catch (ParseException e) {
            this.flagTimeFormatError = true;
            this.startCalendar = null;
            this.endCalendar = null;
        }
    }

    /**
     * Returns the same object as getStartCalendar.
     */
    public GregorianCalendar getCalendarTime() {
        return startCalendar;
    }

    public boolean getTimeFormatError() {
        return this.flagTimeFormatError;
    }

    /**
     * Shallow copy: unlike the copy constructor, the clone shares the same calendar objects with
     * the original.
     */
    public TimeLineData clone() throws CloneNotSupportedException {
        return (TimeLineData) super.clone();
    }

    @Override
    public int compareTo(@NonNull TimeLineData other) {
        // 오름차순 정렬
        GregorianCalendar otherTime = other.startCalendar;
        // Sorts in ascending order of start time in milliseconds; both entries need a non-null
        // startCalendar.
        return Long.compare(this.startCalendar.getTimeInMillis(), otherTime.getTimeInMillis());
    }
}
