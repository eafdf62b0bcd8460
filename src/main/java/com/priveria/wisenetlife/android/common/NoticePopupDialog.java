/*
 * Shows caller-supplied HTML in a full-screen translucent dialog that only the OK button can
 * close. The caller's click listener is attached to that button, and getChecked reports the
 * checkbox state. onCreate builds the window, inflates view_notice_popup and loads the content
 * into a WebView with JavaScript enabled.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.priveria.wisenetlife.android.R;

public class NoticePopupDialog extends Dialog {
    View.OnClickListener listener;
    WebView wvNoticePopup;
    CheckBox cbNoticePopup;
    String content;

    /**
     * The listener must dismiss the dialog itself, since onCreate turns off closing by the back
     * key and by outside touches.
     */
    public NoticePopupDialog(Context context, View.OnClickListener listener, String content) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);

        // This plain assignment replaces the flags passed to the constructor, so
        // FLAG_WATCH_OUTSIDE_TOUCH is not kept.
        lpWindow.flags = 0x00000002;
        lpWindow.dimAmount = 0.8f;

        getWindow().setAttributes(lpWindow);

        setCanceledOnTouchOutside(false);   // Not close the Popup when touch the outside
        setCancelable(false);

        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_notice_popup);

        this.findViewById(R.id.btnNoticePopupOk).setOnClickListener(listener);

        wvNoticePopup = (WebView) this.findViewById(R.id.wvNoticePopup);
        wvNoticePopup.setHorizontalScrollBarEnabled(true);
        wvNoticePopup.setVerticalScrollBarEnabled(true);

        cbNoticePopup = (CheckBox) this.findViewById(R.id.cbNoticePopup);

        wvNoticePopup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


        wvNoticePopup.getSettings().setJavaScriptEnabled(true);
        // The HTML string is loaded as given, with an empty base URL.
        wvNoticePopup.loadDataWithBaseURL("", content, "text/html", "utf-8", "");
    }

    /**
     * cbNoticePopup is only set in onCreate, so call this after the dialog has been shown.
     */
    public boolean getChecked() {
        return cbNoticePopup.isChecked();
    }
}
