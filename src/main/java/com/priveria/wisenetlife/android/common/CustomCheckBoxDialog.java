/*
 * Shows a full-screen dimmed dialog with an optional title, a scrollable message, an optional
 * checkbox and one or two buttons. Constructors only store the texts, listeners and flags;
 * onCreate, run on first show, looks up the views and applies them. getChecked and setCheckBoxText
 * use the checkbox found there, so they work only after the dialog has been shown. Title and
 * content take a String or an Integer string resource id; null hides the view, and any other type
 * leaves its text unset.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomCheckBoxDialog extends Dialog {
	private Object mTitle; 
	private Object mContent;
	private View.OnClickListener  mLeftClickListener;
	private View.OnClickListener  mRightClickListener;
	private boolean useCheckBox, isOneButton;
	
	private TextView   txTitle;
    private TextView   txContent;
    private Button     btnLeft,
                       btnRight;
    private CheckBox  notShowAgainCheckBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WindowManager.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
    	        LayoutParams.MATCH_PARENT,
    	        LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_ALT_FOCUSABLE_IM,
    	        PixelFormat.TRANSLUCENT);
    		// This assignment replaces the flags passed to the constructor, so dimming at 0.8 is
    		// the only flag kept.
    		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    		layoutParams.dimAmount = 0.8f;
    		getWindow().setAttributes(layoutParams);
        
        // Back and outside touches do nothing, so the dialog closes only if a button listener or
        // other code dismisses it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        // The feature is requested before setContentView, as the platform requires window features
        // to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.custom_checkbox_dialog);
        txTitle = (TextView)findViewById(R.id.txTitle);
        txContent = (TextView)findViewById(R.id.txContent);
        txContent.setMovementMethod(new ScrollingMovementMethod());
        
        notShowAgainCheckBox = (CheckBox)findViewById(R.id.notShowAgainCheckBox);
        btnLeft = (Button)findViewById(R.id.btnLeft);
        btnRight = (Button)findViewById(R.id.btnRight);
		if( mTitle == null ) 
			txTitle.setVisibility(View.GONE);
		else {
			if( mTitle instanceof String) {
				txTitle.setText((String)mTitle);
			}
			else if( mTitle instanceof Integer) {
				// An Integer is passed to setText(int), so it must be a string resource id.
				txTitle.setText((Integer)mTitle);
			}
		}
        
        if( mContent == null ) 
        	txContent.setVisibility(View.GONE);
        else {
        	if( mContent instanceof String) {
        		txContent.setText((String)mContent);
        	}
        	else if( mContent instanceof Integer) {
        		txContent.setText((Integer)mContent);
        	}
        }
        
        if (!useCheckBox) {
        	notShowAgainCheckBox.setVisibility(View.GONE);
        } 
        // The left button always stays visible, with a null listener if none was given.
        btnLeft.setOnClickListener(mLeftClickListener);
        
        // isOneButton removes the right button, whether it was set by the one-listener constructor
        // or by a null right listener.
        if (isOneButton) {
        	btnRight.setVisibility(View.GONE);
        } else { 
        	btnRight.setOnClickListener(mRightClickListener);        
		}
    }
    
	/**
	 * Every field keeps its default: no title or content, the checkbox hidden, and both buttons
	 * shown with no listeners.
	 */
	public CustomCheckBoxDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	public CustomCheckBoxDialog(Context context, Object content, View.OnClickListener onLeftClickListener, boolean ucb) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		useCheckBox = ucb;
		isOneButton = true;
	}	
	
	public CustomCheckBoxDialog(Context context, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener, boolean ucb) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
		useCheckBox = ucb;
		isOneButton = false; 
		if( mRightClickListener == null )
			isOneButton = true;
	}
	
	public CustomCheckBoxDialog(Context context, Object title, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener, boolean ucb) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
		useCheckBox = ucb;
		isOneButton = false;
		if( mRightClickListener == null )
			isOneButton = true;
	}
	
	public boolean getChecked() {
		return notShowAgainCheckBox.isChecked();
	}
	
	public void setCheckBoxText(Object text) {
		if( text instanceof String )
			notShowAgainCheckBox.setText((String)text);
		else if( text instanceof Integer)
			notShowAgainCheckBox.setText((Integer)text);
	}
}
