package com.priveria.libs.hbird.util;

import android.util.Log;

import com.priveria.libs.hbird.BaseInfo;

/**
 * Debug log. The arguments are joined with ", " and tagged with the caller's file and method.
 * Logcat output only while BaseInfo.DEBUG; with BaseInfo.USE_LOGWRAPPER every line also goes to the
 * log file. Each method calls LogWrapper.w itself, because LogWrapper takes stack frame 3 as the
 * caller.
 */
public class LOG {

    /**
     * Logcat cuts a line at about 4 KB; el() splits longer text into pieces of this size.
     */
    private static final int MAX_LINE = 3000;

    public static void d(Object... o) {
        String tag = tag();
        String msg = StringUtil.getString(o);
        if (BaseInfo.DEBUG)
            Log.d(tag, String.valueOf(msg));
        if (BaseInfo.USE_LOGWRAPPER)
            LogWrapper.w(tag, msg);
    }

    public static void i(Object... o) {
        String tag = tag();
        String msg = StringUtil.getString(o);
        if (BaseInfo.DEBUG)
            Log.i(tag, String.valueOf(msg));
        if (BaseInfo.USE_LOGWRAPPER)
            LogWrapper.w(tag, msg);
    }

    public static void w(Object... o) {
        String tag = tag();
        String msg = StringUtil.getString(o);
        if (BaseInfo.DEBUG)
            Log.w(tag, String.valueOf(msg));
        if (BaseInfo.USE_LOGWRAPPER)
            LogWrapper.w(tag, msg);
    }

    /**
     * With no arguments only the caller (tag) is logged, which marks that a method was entered.
     */
    public static void e(Object... o) {
        String tag = tag();
        String msg = StringUtil.getString(o);
        if (BaseInfo.DEBUG)
            Log.e(tag, String.valueOf(msg));
        if (BaseInfo.USE_LOGWRAPPER)
            LogWrapper.w(tag, msg);
    }

    /**
     * Like e() for long text (SDP, MQTT payloads): logcat gets it in pieces of MAX_LINE chars,
     * the log file gets it whole.
     */
    public static void el(Object... o) {
        String tag = tag();
        String msg = String.valueOf(StringUtil.getString(o));
        if (BaseInfo.DEBUG) {
            for (int i = 0; i < msg.length() || i == 0; i += MAX_LINE) {
                Log.e(tag, msg.substring(i, Math.min(msg.length(), i + MAX_LINE)));
            }
        }
        if (BaseInfo.USE_LOGWRAPPER)
            LogWrapper.w(tag, msg);
    }

    /**
     * "File.method" of the code that called LOG: frame 0 is tag(), 1 the LOG method, 2 its caller.
     */
    private static String tag() {
        StackTraceElement[] st = new Throwable().getStackTrace();
        if (st.length < 3)
            return "LOG";
        String file = st[2].getFileName();
        if (file == null)
            file = st[2].getClassName();
        else if (file.endsWith(".java"))
            file = file.substring(0, file.length() - 5);
        return file + "." + st[2].getMethodName();
    }
}
