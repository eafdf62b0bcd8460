/*
 * A full-screen translucent progress dialog that dims what lies behind it and can show an optional
 * message beside a spinner. The constructors taking a message or button flag store them and use
 * the Theme_Translucent_NoTitleBar theme. onCreate then sets the window attributes, inflates
 * custom_progressdialog, binds its views and shows or hides the message. The plain constructors
 * leave progressMsg null, so the message view is hidden.
 */
package com.priveria.wisenetlife.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomProgressDialog extends Dialog {

    TextView txProgressMessage;
    ProgressBar pbLoading;
    Button btCancel;

    Context context;
    /**
     * Null or empty means no message line; it is read once in onCreate, so later changes to it are
     * not shown.
     */
    String progressMsg;
    boolean bUseBtn;

    public CustomProgressDialog(@NonNull Context context) {
        super(context);
    }

    public CustomProgressDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected CustomProgressDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The button flag defaults to false here, and the message is applied only when onCreate runs.
     */
    public CustomProgressDialog(@NonNull Context context, String progressMsg) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.progressMsg = progressMsg;
        this.bUseBtn = false;
    }

    public CustomProgressDialog(@NonNull Context context, boolean bUseBtn) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.progressMsg = null;
        this.bUseBtn = bUseBtn;
    }

    public CustomProgressDialog(@NonNull Context context, String progressMsg, boolean bUseBtn) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.progressMsg = progressMsg;
        this.bUseBtn = bUseBtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window fills the screen in both directions and uses a translucent pixel format so
        // the dim shows through.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // This plain assignment replaces the flags passed to the constructor above, leaving
        // FLAG_DIM_BEHIND as the only flag set.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // Dim ranges from 0 (none) to 1 (fully black); 0.8 darkens the content behind to 20% of
        // its brightness.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // This must come before setContentView, since Android rejects feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progressdialog);
        txProgressMessage = (TextView) findViewById(R.id.txProgressMessage);
        pbLoading = (ProgressBar)findViewById(R.id.pbLoading);
        btCancel = (Button) findViewById(R.id.btCancel);
        // For example, "Loading" is shown as the text, while null or "" sets GONE so the empty
        // text view takes no space.
        if(progressMsg!=null&& !"".equals(progressMsg)) {
            txProgressMessage.setText(progressMsg);
        } else {
            txProgressMessage.setVisibility(View.GONE);
        }
    }
}
