package com.priveria.libs.hbird.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import java.io.File;

/**
 * Root check run on every resumed screen while BaseInfo.APPCHECK is set.
 */
public class AppChecker {

    /**
     * Where su or a root manager is usually installed on a rooted phone.
     */
    private static final String[] ROOT_PATHS = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/data/local/su",
            "/data/local/bin/su",
            "/data/local/xbin/su",
            "/su/bin/su"
    };

    /**
     * On a rooted device shows a dialog that cannot be dismissed and closes the app's screens when
     * it is confirmed.
     * @return true if the device looks rooted
     */
    public static boolean rootCheck(final Activity activity) {
        if (!isRooted()) {
            return false;
        }

        LOG.e("rooted device", activity.getLocalClassName());
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage("This app cannot be used on a rooted device.")
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            activity.finishAffinity();
                        }
                    })
                    .show();
        }
        return true;
    }

    /**
     * A build signed with test keys, or an su binary on one of the usual paths.
     */
    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
