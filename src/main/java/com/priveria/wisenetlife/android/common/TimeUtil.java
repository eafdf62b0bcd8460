/*
 * Builds day-boundary timestamp strings in two layouts and parses one layout back into a calendar.
 * The makeCurrent* methods read today's year, month and day from the default Calendar and pass
 * them to the Y/M/D builders. Those builders fill the shared templates with 00:00:00 or 23:59:59.
 * The device builders also replace the space between date and time with a percent-encoded %20.
 */
package com.priveria.wisenetlife.android.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

    /**
     * Fields are year, month, day, hour, minute and second, and milliseconds are fixed at .000.
     * %4d pads a year below 1000 with spaces, while %02d turns month 3 into 03.
     */
    private static final String cloudFormat = "%4d-%02d-%02dT%02d:%02d:%02d.000";
    private static final String deviceFormat = "%4d-%02d-%02d %02d:%02d:%02d.000";

    public static String makeCurrentCloudStartTime() {
        // Calendar.MONTH counts from 0, so the +1 gives the 1-12 month the builders expect.
        return makeCloudStartTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
    }

    public static String makeCurrentCloudEndTime() {
        return makeCloudEndTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
    }

    public static String makeCurrentDeviceStartTime() {
        return makeDeviceStartTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
    }

    public static String makeCurrentDeviceEndTime() {
        return makeDeviceEndTime(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1, Calendar.getInstance().get(Calendar.DATE));
    }

    public static String makeCloudStartTime(int Y, int M, int D) {
        return String.format(Locale.ENGLISH, cloudFormat, Y, M, D, 0, 0, 0);
    }

    public static String makeCloudEndTime(int Y, int M, int D) {
        return String.format(Locale.ENGLISH, cloudFormat, Y, M, D, 23, 59, 59);
    }

    public static String makeDeviceStartTime(int Y, int M, int D) {
        String time = String.format(Locale.ENGLISH, deviceFormat, Y, M, D, 0, 0, 0);
        // Splitting on the one space yields the date and time parts, and rejoining them with %20
        // gives yyyy-MM-dd%20HH:mm:ss.000.
        String[] time2 = time.split(" ");
        return time2[0]+ "%20" + time2[1];
    }

    public static String makeDeviceEndTime(int Y, int M, int D) {
        String time = String.format(Locale.ENGLISH, deviceFormat, Y, M, D, 23, 59, 59);
        String[] time2 = time.split(" ");
        return time2[0]+ "%20" + time2[1];
    }

    public static String makeTimeString(int Y, int M, int D, int h, int m, int s) {
        return String.format(Locale.ENGLISH, cloudFormat, Y, M, D, h, m, s);
    }

    public static GregorianCalendar getTimeFromString(String time_str) {
        java.util.GregorianCalendar mCal = new GregorianCalendar();
        // The pattern has no milliseconds. parse reads from the start of the string and ignores
        // leftover text, so a trailing .000 still parses. The default locale and time zone apply.
        SimpleDateFormat format = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ss");

        try {
            mCal.setTime(format.parse(time_str));
        } catch (ParseException e) {
            // Unparseable text yields null instead of a calendar.
            mCal = null;
        }

        return mCal;
    }

}
