/*
 * Shows a full-screen, non-cancelable dialog with a dimmed background holding an optional title,
 * up to two body texts and a left button. The constructor only stores the values; onCreate, which
 * runs when the dialog is first shown, inflates the layout and binds them. Any text that is null
 * or empty is hidden rather than shown blank. The right listener is always null, so only the left
 * button can ever appear.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomEmergencyDialog extends Dialog {
    private TextView txTitle;
    private TextView txContent1;
    private TextView txContent2;
    private Button btnLeft;
    private Button btnRight;

    private String mTitle;
    private String body1;
    private String body2;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private boolean isHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigning flags below replaces the FLAG_WATCH_OUTSIDE_TOUCH given here, so
        // FLAG_DIM_BEHIND at 0.8 is the only window flag left.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // Back presses and outside touches are both ignored, so closing the dialog is left
        // entirely to the left button's listener.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // This must come before setContentView, because Android rejects feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_emergency_dialog);

        txTitle = (TextView)findViewById(R.id.txTitle);
        txContent1 = (TextView)findViewById(R.id.txContent1);
        txContent2 = (TextView)findViewById(R.id.txContent2);

        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(mLeftClickListener);

        btnRight = (Button)findViewById(R.id.btnRight);
        btnRight.setOnClickListener(mRightClickListener);

        // String.valueOf returns a non-null String unchanged, so this is a plain empty-string
        // test; the null check before it keeps valueOf from producing "null".
        if ( mTitle == null || "".equals(String.valueOf(mTitle)) ) {
            txTitle.setVisibility(View.GONE);
        } else {
            txTitle.setText(mTitle);
        }

        if ( body1 == null || "".equals(String.valueOf(body1)) ) {
            txContent1.setVisibility(View.GONE);
        } else {
            txContent1.setText(body1);
        }

        if ( body2 == null || "".equals(String.valueOf(body2)) ) {
            txContent2.setVisibility(View.GONE);
        } else {
            txContent2.setText(body2);
        }

        // A button with no listener is hidden. The constructor always sets the right listener to
        // null, so the right button is always gone.
        if ( mLeftClickListener == null ) {
            btnLeft.setVisibility(View.GONE);
        }

        if ( mRightClickListener == null ) {
            btnRight.setVisibility(View.GONE);
        }
    }

    /**
     * The right listener is fixed to null, so passing a null left listener leaves the dialog with
     * no visible button and no way to close it.
     */
    public CustomEmergencyDialog(Context context, String title, String body1, String body2, View.OnClickListener leftListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mTitle = title;
        this.body1 = body1;
        this.body2 = body2;
        mLeftClickListener = leftListener;
        mRightClickListener = null;
    }
}
