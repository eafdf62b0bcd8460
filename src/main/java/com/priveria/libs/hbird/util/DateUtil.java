package com.priveria.libs.hbird.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Local-time text for logs, MQTT messages and file names. A new formatter per call, since
 * SimpleDateFormat is not thread safe.
 */
public class DateUtil {

    /**
     * e.g. "2024-05-01 13:45:10"
     */
    public static String getDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    /**
     * e.g. "13:45:10.123"
     */
    public static String getTime(long millis) {
        return format("HH:mm:ss.SSS", millis);
    }

    /**
     * A duration in seconds, e.g. 2345 ms gives "2.345".
     */
    public static String getSecond(long millis) {
        return String.format(Locale.US, "%.3f", millis / 1000f);
    }

    /**
     * The current time as a file name with the extension, e.g. "20240501_134510.png".
     */
    public static String getFileName(String ext) {
        return format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + "." + ext;
    }

    /**
     * prefix, "_" and getFileName(ext), e.g. "/sdcard/{RootFolder}/Front_ch01_20240501_134510.mp4".
     */
    public static String getFileName(String prefix, String ext) {
        return prefix + "_" + getFileName(ext);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
