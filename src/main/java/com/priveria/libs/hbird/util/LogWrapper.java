package com.priveria.libs.hbird.util;

import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * 로그를 로그 파일로 남기기 위한 class 를 제공한다.
 * 로컬 파일로는 최대 10개 파일에 각 512KB 씩 기록한다.
 * <p><ul>
 * <li> 로그의 형식 : {@code LOG_TIME}: [{@code FILE_NAME} > {@code METHOD_NAME}
 * > #{@code LINE_NUM}] W/TAG : LOG_TEXT </li>
 * </ul><p>
 */
public class LogWrapper {
    /**
     * Log tag
     */
    private static final String TAG = LogWrapper.class.getSimpleName();

    /**
     * Log file name template
     */
    private static final String LOG_FILE_NAME = "FileLog%g.txt";

    /**
     * Count of log file
     */
    private static final int LOG_FILE_MAX_COUNT = 10;

    /**
     * Max size of one log file
     */
    private static final int LOG_FILE_SIZE_LIMIT = 1024 * 512;

    /**
     * Both stay null if opening the log file fails, and w() then does nothing.
     */
    private static FileHandler fileHandler;
    private static Logger logger;

    private static final SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SSS: ", Locale.getDefault());
    private static final Date date = new Date();

    static {
        try {
            AppUtil.getRootFolder();

            // open log file
            fileHandler = new FileHandler(
                    AppUtil.getSaveFilePath(LOG_FILE_NAME),
                    LOG_FILE_SIZE_LIMIT,
                    LOG_FILE_MAX_COUNT,
                    true);
            // The time is taken when the record is formatted, not from the LogRecord. No newline
            // is added here because w() already ends each message with one.
            fileHandler.setFormatter(new Formatter() { // 날자 형식 변환
                @Override
                public String format(LogRecord record) {
                    date.setTime(System.currentTimeMillis());

                    return new StringBuilder(80)
                            .append(formatter.format(date))
                            .append(record.getMessage()).toString();
                }
            });

            logger = Logger.getLogger(LogWrapper.class.getName());
            logger.addHandler(fileHandler);
            logger.setLevel(Level.ALL);
            // Keeps records out of the root logger's handlers, so they go only to the file.
            logger.setUseParentHandlers(false);

            Log.d(TAG, "init success");
        } catch (IOException ignored) {
            // logger stays null, so every later w() call returns without writing.
            Log.d(TAG, "init failure");
        }
    }

    /**
     * Writes a warning message to the log file
     * in the form {@code W/TAG : msg}.
     * @param tag Used to identify the source of a log message.
     * @param msg The message you would like logged.
     */
    public static void w(String tag, String msg) {
        if (logger == null) {
            return;
        }

        // stack 추적
        final StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Frame 3 is taken as the caller of w(). Calling w() through another helper would shift
        // this frame and report the wrong file and line.
        final String file = st[3].getFileName();
        final String method = st[3].getMethodName();
        final int line = st[3].getLineNumber();

        final String WP_MSG_FORMAT = "%s/%s : %s\n";
        StringBuilder sb;
        // String.valueOf keeps a null msg from throwing; it is logged as "null".
        sb = new StringBuilder(WP_MSG_FORMAT.length() + String.valueOf(msg).length());
        msg = sb.append(String.format(WP_MSG_FORMAT, "W", tag, msg)).toString();

        sb = new StringBuilder(80);
        msg = sb.append("[").append(file).append(" > ").append(method)
                .append(" > #").append(line)
                .append("] ").append(msg).toString();

        logger.log(Level.WARNING, msg);
    }
}
