package com.priveria.wisenetlife.android.host;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A toast made by makeText has its view, as on a device for an app targeting API 29 or lower
 * (ToastUtil styles that view). Robolectric's own shadow leaves it null.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = new Toast(context);
        FrameLayout view = new FrameLayout(context);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        view.addView(message);
        toast.setView(view);
        toast.setText(text);
        message.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
