package com.priveria.libs.hbird.util;

import android.content.Context;
import android.os.Environment;

import com.priveria.libs.hbird.BaseInfo;

import java.io.File;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

/**
 * App folder, dp conversion and MQTT ids.
 */
public class AppUtil {

    /**
     * 36^10: a 10-character base-36 id wraps here.
     */
    private static final long TID10_RANGE = 3656158440062976L;

    /**
     * Starts at a random point, so ids differ between processes, and counts up, so two calls in
     * one process never give the same id.
     */
    private static final AtomicLong sequence = new AtomicLong(Math.floorMod(new SecureRandom().nextLong(), TID10_RANGE));

    /**
     * The app's folder BaseInfo.RootFolder on external storage, created if missing. Captures,
     * downloads, recordings and the log files go here.
     */
    public static String getRootFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), BaseInfo.RootFolder);
        if (!folder.exists() && !folder.mkdirs()) {
            android.util.Log.w("AppUtil", "cannot create " + folder);
        }
        return folder.getAbsolutePath();
    }

    /**
     * Path of the file name in the root folder (the name may hold a pattern such as "%g").
     */
    public static String getSaveFilePath(String fileName) {
        return getRootFolder() + File.separator + fileName;
    }

    public static int getPixelsFromDPs(Context context, int dps) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dps * density + 0.5f);
    }

    /**
     * Transaction id of an MQTT request: the time in ms followed by a generatorTID10() id.
     */
    public static String generatorTID() {
        return System.currentTimeMillis() + generatorTID10();
    }

    /**
     * 10 lowercase letters and digits, different on every call (the MQTT client-id suffix: one
     * user runs several clients at once, and the broker drops a client whose id is reused).
     */
    public static String generatorTID10() {
        long value = Math.floorMod(sequence.getAndIncrement(), TID10_RANGE);
        StringBuilder sb = new StringBuilder(Long.toString(value, 36));
        while (sb.length() < 10) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
