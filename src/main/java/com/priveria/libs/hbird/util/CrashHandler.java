package com.priveria.libs.hbird.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;

/**
 * Default uncaught-exception handler: writes a crash report to the app folder, then hands the
 * exception on to the handler that was the default before (on a phone, the one that ends the
 * process).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Context context;
    private final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second CrashHandler (the application created again) replaces the first instead of
        // wrapping it, so a crash is written once.
        this.defaultHandler = current instanceof CrashHandler ? ((CrashHandler) current).defaultHandler : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        writeLogToFile(context, true, thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    /**
     * Writes "crash_<time>.txt" (isCrash) or "log_<time>.txt" to the app folder: app and device
     * versions, the exception of the thread if given, and the app's logcat buffer.
     * @return the file's path, or null if it could not be written
     */
    public static String writeLogToFile(Context context, boolean isCrash, Thread thread, Throwable ex) {
        String path = AppUtil.getSaveFilePath(DateUtil.getFileName(isCrash ? "crash" : "log", "txt"));
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(path)))) {
            out.println("time: " + DateUtil.getDateTime(System.currentTimeMillis()));
            out.println("package: " + context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                out.println("version: " + info.versionName + " (" + info.versionCode + ")");
            } catch (Exception ignored) {
                // no version line
            }
            out.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")");

            if (ex != null) {
                out.println();
                out.println("thread: " + (thread != null ? thread.getName() : "?"));
                ex.printStackTrace(out);
            }

            out.println();
            out.println("logcat:");
            writeLogcat(out);
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies "logcat -d" (the app's own lines). Where there is no logcat, the section stays empty.
     */
    private static void writeLogcat(PrintWriter out) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "time"});
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    out.println(line);
                }
            }
        } catch (Exception e) {
            out.println("(" + e + ")");
        }
    }
}
