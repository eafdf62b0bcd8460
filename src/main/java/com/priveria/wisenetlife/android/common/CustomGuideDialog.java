/*
 * Shows a full-screen, non-cancelable dialog with a dimmed background, an optional title, a
 * scrollable body and an OK button. The constructors only store the title, content, listeners and
 * HTML flag; onCreate binds them to the views when the dialog is first shown. The title and
 * content may each be a String or an Integer resource id. Constructors that take no click listener
 * install one that just dismisses the dialog.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomGuideDialog extends Dialog {
    private TextView txTitle;
    private TextView txContent;
    private Button btnOK;
    private Button btnRight;

    private Context mContext;
    /**
     * Holds either a String or an Integer string resource id; a value of any other type leaves the
     * view's text untouched.
     */
    private Object mTitle;
    private Object mContent;
    private View.OnClickListener mOnClickListener;
    private View.OnClickListener mRightClickListener;
    /**
     * Honoured only when the content is a String, since Integer content goes straight to setText.
     */
    private boolean isHtml;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        // This overwrites the FLAG_WATCH_OUTSIDE_TOUCH passed to the constructor above, leaving
        // only the dim flag.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // Because back presses and outside touches are ignored, the OK button's listener is the
        // only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Must run before setContentView, because feature requests are refused once content
        // exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_guide_dialog);

        txTitle = (TextView)findViewById(R.id.txTitle);
        txContent = (TextView)findViewById(R.id.txContent);
        // Lets long content scroll inside the TextView itself instead of overflowing the dialog.
        txContent.setMovementMethod(new ScrollingMovementMethod());
        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(mOnClickListener);

        // A null title hides the title view. An Integer is unboxed and passed to setText(int), so
        // it must be a valid string resource id.
        if ( mTitle == null ) {
            txTitle.setVisibility(View.GONE);
        } else if ( mTitle instanceof String ) {
            txTitle.setText((String)mTitle);
        } else if ( mTitle instanceof Integer ) {
            txTitle.setText((Integer)mTitle);
        }

        // Null content matches neither branch, so the body keeps whatever text the layout defines.
        if ( mContent instanceof String ) {
            if (isHtml) {
                // HTML 형식으로 입력된 내용을 변환
                txContent.setText(Html.fromHtml((String)mContent));
                txContent.setGravity(Gravity.LEFT);
            } else
                txContent.setText((String)mContent);
        } else if ( mContent instanceof Integer ) {
            txContent.setText((Integer)mContent);
        }

    }

    /**
     * Leaves every field at its default: no title, no content and no OK listener, so a tap on OK
     * does nothing.
     */
    public CustomGuideDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Plain content with an OK button that simply dismisses the dialog.
     */
    public CustomGuideDialog(Context context, Object content) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = null;
        mContent = content;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mRightClickListener = null;
        isHtml = false;
    }

    /**
     * The caller's listener replaces the default dismiss, so it must dismiss the dialog itself if
     * the dialog should close.
     */
    public CustomGuideDialog(Context context, Object content, View.OnClickListener clickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = null;
        mContent = content;
        mOnClickListener = clickListener;
        mRightClickListener = null;
        isHtml = false;
    }

    /**
     * Stores a second listener as well, but onCreate binds only the OK button.
     */
    public CustomGuideDialog(Context context, Object content, View.OnClickListener clickListener, View.OnClickListener rightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = null;
        mContent = content;
        mOnClickListener = clickListener;
        mRightClickListener = rightClickListener;
        isHtml = false;
    }

    /**
     * Same as the previous constructor, with a title added.
     */
    public CustomGuideDialog(Context context, Object title, Object content, View.OnClickListener clickListener, View.OnClickListener rightClickListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = title;
        mContent = content;
        mOnClickListener = clickListener;
        mRightClickListener = rightClickListener;
        isHtml = false;
    }

    /**
     * Content is a String here, so the html flag can take effect and the markup is rendered with
     * Html.fromHtml.
     */
    public CustomGuideDialog(Context context, String content, boolean html) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = null;
        mContent = content;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mRightClickListener = null;
        isHtml = html;
    }

    /**
     * Titled variant of the HTML constructor; the title may still be a String or a resource id.
     */
    public CustomGuideDialog(Context context, Object title, String content, boolean html) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        mContext = context;
        mTitle = title;
        mContent = content;
        mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        mRightClickListener = null;
        isHtml = html;
    }
}
