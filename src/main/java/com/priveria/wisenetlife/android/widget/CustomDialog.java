/*
 * A dialog that inflates view_custom_dialog in onCreate and binds its title, body container and
 * two buttons into fields, after which callers can change the title's visibility and text and
 * register a CustomDialogListener. The view fields stay null until onCreate runs, which Dialog
 * triggers when the dialog is first created or shown, so the title setters need that to have
 * happened first.
 */
package com.priveria.wisenetlife.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomDialog extends Dialog {

    TextView tvCustomDialogTitle;
    LinearLayout layCustomDialogBody;

    Button btnCustomDialogLeft;
    Button btnCustomDialogRight;

    /**
     * Receiver for OK, cancel and text results; it is held here only once a caller sets it, so it
     * may be null.
     */
    CustomDialogListener customDialogListener;

    public interface CustomDialogListener {
        void onClickOkButton();
        void onClickCancelButton();
        void getText(String result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, since they search this
        // content view.
        this.setContentView(R.layout.view_custom_dialog);
        tvCustomDialogTitle = (TextView) findViewById(R.id.tvCustomDialogTitle);
        layCustomDialogBody = (LinearLayout) findViewById(R.id.layCustomDialogBody);
        btnCustomDialogLeft = (Button) findViewById(R.id.btnCustomDialogLeft);
        btnCustomDialogRight = (Button) findViewById(R.id.btnCustomDialogRight);
    }

    public CustomDialog(@NonNull Context context) {
        super(context);
    }

    public CustomDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Overrides Dialog's resource-id setTitle: the int goes to setVisibility, so pass
     * View.VISIBLE, INVISIBLE or GONE rather than a string resource.
     */
    @Override
    public void setTitle(int visibility) {
        tvCustomDialogTitle.setVisibility(visibility);
    }

    public void setTitleText(String msg) {
        tvCustomDialogTitle.setText(msg);
    }

    public void setCustomDialogListener(CustomDialogListener customDialogListener) {
        this.customDialogListener = customDialogListener;
    }

    public void addEditText(String str) {

    }

    public void addContentText(String str) {

    }

    public void setOneButton() {

    }
}
