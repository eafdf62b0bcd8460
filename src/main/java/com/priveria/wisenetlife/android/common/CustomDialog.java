/*
 * Shows a full-screen dimmed message dialog with an optional title, scrollable content and up to
 * two buttons. Constructors store the values and onCreate applies them on first show; a button
 * appears only when its listener is not null. The content-only constructor supplies a left
 * listener that just dismisses, so that dialog always has a way to close. show swallows any
 * exception from showing and prints its stack trace.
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
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class CustomDialog extends Dialog {

	private Object mTitle;
    private Object mContent;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    
    
    private TextView txTitle;
    private TextView txContent;
    private Button   btnLeft,
                     btnRight;
    private boolean isHtml;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WindowManager.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
                                                                   LayoutParams.MATCH_PARENT, 
                                                                   LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_ALT_FOCUSABLE_IM,
        														   PixelFormat.TRANSLUCENT);
		// This assignment replaces the flags given to the constructor, leaving only
		// FLAG_DIM_BEHIND with a 0.8 dim.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);
        
        // Neither back nor an outside touch closes the dialog, so a visible button or calling code
        // must dismiss it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.custom_dialog);
        txTitle = (TextView)findViewById(R.id.txTitle);        
        txContent = (TextView)findViewById(R.id.txContent);
        txContent.setMovementMethod(new ScrollingMovementMethod());
        btnLeft = (Button)findViewById(R.id.btnLeft);
        // Listeners are set even when null; the null checks at the end hide those buttons instead.
        btnLeft.setOnClickListener(mLeftClickListener);
        btnRight = (Button)findViewById(R.id.btnRight);
        btnRight.setOnClickListener(mRightClickListener);

        if( mTitle == null ) 
        	txTitle.setVisibility(View.GONE);
        else {
        	if( mTitle instanceof String) {
        		txTitle.setText((String)mTitle);
        	}
        	else if( mTitle instanceof Integer) {
        		// An Integer is treated as a string resource id through setText(int); other types
        		// leave the text as laid out.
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
        
        // With both listeners null, as the five-argument constructor allows, no button is shown
        // and only code can dismiss the dialog.
        if( mLeftClickListener == null )
        	btnLeft.setVisibility(View.GONE);
        if( mRightClickListener == null )
        	btnRight.setVisibility(View.GONE);
    }
	
	/**
	 * Nothing is stored, so onCreate hides the title, the content and both buttons.
	 */
	public CustomDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	public CustomDialog(Context context, Object content) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				dismiss();
			}
		};
		mRightClickListener = null; 
	}	
	
	/**
	 * A null onLeftClickListener here leaves the dialog with no buttons.
	 */
	public CustomDialog(Context context, Object content, View.OnClickListener onLeftClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = null;
	}
	
	public CustomDialog(Context context, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
	}
	
	public CustomDialog(Context context, Object title, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
	}
	
	
	@Override
	public void show() 
	{
	    // Any exception from showing is printed and not rethrown, so the caller cannot tell
	    // whether the dialog appeared.
	    try 
	    {
	        super.show();
	    }
	    catch(Exception e)
	    {
	        e.printStackTrace();
	    }
	}
}
