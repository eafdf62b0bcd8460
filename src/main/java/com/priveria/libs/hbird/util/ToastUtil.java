/*
 * Builds and shows styled toasts whose text is joined from strings and string resource IDs,
 * keeping the most recently built toast in one shared static field. makeToast is the single
 * builder and always overwrites that field, so cancelToast and the tap-to-cancel listeners act on
 * whichever toast was built last. The show methods post the work to the Activity's UI thread; the
 * cancelable variants cast the context to Activity without checking.
 */
package com.priveria.libs.hbird.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.priveria.libs.hbird.R;

/**
 * Helps to show toast.
 */
public class ToastUtil {

    /**
     * Shared by every method; each makeToast call replaces it, so only the latest toast can be
     * cancelled.
     */
    static Toast toast;

    /**
     * The caller must pass an Activity, since the context is cast directly; tapping the toast's
     * view cancels it.
     */
    public static void showToastCancelable(Context context, final Object... objects) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = makeToast(context, objects);
                toast.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelToast();
                    }
                });
                toast.show();
            }
        });
    }

    public static void showToastCancelableLong(Context context, final Object... objects) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                toast = makeToast(context, objects);
                toast.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelToast();
                    }
                });
                toast.show();
                /* Set the countdown to display the toast */
                CountDownTimer toastCountDown;
                // Re-shows the toast once per second for 5 seconds, then cancels it. This reads
                // the static field on every tick, so a toast built later in that window is the one
                // re-shown and cancelled.
                toastCountDown = new CountDownTimer(5000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        toast.show();
                    }

                    @Override
                    public void onFinish() {
                        toast.cancel();
                    }
                };
                toastCountDown.start();
            }
        });
    }

    public static void showToast(final Context context, final Object... objects) {
        // For non-Activity contexts, the toast is built and shown on the calling thread.
        if ( context instanceof Activity ) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    toast = makeToast(context, objects);
                    toast.show();
                }
            });
        } else {
            toast = makeToast(context, objects);
            toast.show();
        }


    }

    public static Toast makeToast(Context context, Object... objects) {

        // Assigning the field here means that even callers who only build a toast replace the one
        // cancelToast targets.
        toast = Toast.makeText(context, makeArrayToString(context, objects), Toast.LENGTH_LONG);

        Drawable drawable = context.getResources().getDrawable(R.drawable.shape_rectangle_toast);
        toast.getView().setBackground(drawable);
        // The message view is looked up by the platform ID and may be absent, in which case the
        // text colour stays unchanged.
        TextView textView = (TextView) toast.getView().findViewById(android.R.id.message);
        if ( textView != null )
            textView.setTextColor(Color.WHITE);
        // Positions the toast 93 dp above the bottom, converted to pixels for this device.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER, 0, AppUtil.getPixelsFromDPs(context, 93));

        return toast;
    }

    /**
     * Cancels the previous toast first so the new one is not queued behind it.
     */
    public static void cancelAndShowToast(Context context, Object... objects) {
        cancelToast();
        showToast(context, objects);
    }

    public static void cancelToast() {
        if ( toast != null )
            toast.cancel();
    }

    private static String makeArrayToString(Context context, Object[] objects) {
        StringBuffer text = new StringBuffer();
        boolean firstLine = true;
        for ( Object o : objects ) {
            if ( firstLine )
                firstLine = false;
            else
                text.append("\n");

            // Integers are resolved as string resource IDs. Other types add no text but still add
            // a line break, so ("A", 5.0, "B") gives "A\n\nB".
            if ( o instanceof String ) {
                text.append(o.toString());
            } else if ( o instanceof Integer ) {
                text.append(context.getString((Integer) o));
            }
        }
        return text.toString();
    }

}
