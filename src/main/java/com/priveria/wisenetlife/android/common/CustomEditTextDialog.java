/*
 * Shows a full-screen dimmed dialog that asks for text, a password, or both, with an optional
 * title, message and checkbox. setContent, setPassword and setCheckAble only store values that
 * onCreate applies on first show, so they must be called before show. getInputContent,
 * getInputPassword, getText and getChecked read the views that onCreate looks up, so they need the
 * dialog shown first. In password mode a watcher keeps the left button enabled only while
 * isEmptyText is false.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.priveria.libs.hbird.util.StringUtil;
import com.priveria.wisenetlife.android.R;

public class CustomEditTextDialog extends Dialog {

	private Object mTitle;
    private Object    mContent;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;
    private String         defaultContent = "";
    private String         defaultPassword = "";
    private String         hintContent = "";
    private String         hintPassword = "";
    private boolean        useCheckBox = false;
    private boolean        defaultChecked = false;
    private boolean        isPasswordMode = false;
    private boolean        isDualMode = false;
    private TextView       txTitle;
    private TextView       txContent;
    private EditText       etContent;
    private EditText       etPassword;
    private Button         btnLeft,
                           btnRight;
    private CheckBox       notShowAgainCheckBox;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        WindowManager.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
                                                                   LayoutParams.MATCH_PARENT, 
                                                                   LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_ALT_FOCUSABLE_IM,
        														   PixelFormat.TRANSLUCENT);
		// This assignment drops the flags given to the constructor, so only dimming at 0.8
		// remains.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		layoutParams.dimAmount = 0.8f;
		getWindow().setAttributes(layoutParams);
        
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        
        // Resizing for the soft keyboard keeps the fields and buttons above it rather than behind
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
         
        setContentView(R.layout.custom_edittext_dialog);
        txTitle = (TextView)findViewById(R.id.txTitle);
        txContent = (TextView)findViewById(R.id.txContent);
        txContent.setMovementMethod(new ScrollingMovementMethod());
        etContent = (EditText)findViewById(R.id.etContent);
        etPassword = (EditText)findViewById(R.id.petPassword);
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
        
        // Fields by mode: plain shows only etContent, password shows only etPassword, and dual
        // turns both on further down. Dual without password mode shows both fields but adds no
        // empty-text watcher, so the left button is never disabled.
        if(isPasswordMode) {
        	etContent.setVisibility(View.GONE);
        	etPassword.setVisibility(View.VISIBLE);
        	// The left button stays disabled while the required input is empty
        	TextWatcher emptyWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
					if(isEmptyText() == true) {
						btnLeft.setEnabled(false);
					}else {
						btnLeft.setEnabled(true);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			};
        	etPassword.addTextChangedListener(emptyWatcher);
        	// In dual mode both fields feed the same watcher, since isEmptyText then needs both
        	// filled.
        	if(isDualMode) {
        		etContent.addTextChangedListener(emptyWatcher);
        	}
        } else {
        	etContent.setVisibility(View.VISIBLE);
        	etPassword.setVisibility(View.GONE);
       }
        
        if( isDualMode ) {
        	etContent.setVisibility(View.VISIBLE);
        	etPassword.setVisibility(View.VISIBLE);
        }

        // This runs after the watchers are attached, and setText notifies them, so the left button
        // starts disabled when the default text is empty.
        etContent.setText(defaultContent);
        etPassword.setText(defaultPassword);
        
        // defaultChecked is applied only when setCheckAble has enabled the checkbox.
        if (useCheckBox) {
        	notShowAgainCheckBox.setVisibility(View.VISIBLE);
        	notShowAgainCheckBox.setChecked(defaultChecked);
        } else {
        	notShowAgainCheckBox.setVisibility(View.GONE);
        }
        
        etContent.setHint(hintContent);
        etPassword.setHint(hintPassword);
        
        // Listeners may be null here; unlike CustomDialog, both buttons stay visible regardless.
        btnLeft.setOnClickListener(mLeftClickListener);
        btnRight.setOnClickListener(mRightClickListener);

    }

	/**
	 * Sets no title, message or listeners and uses plain single-field mode with the checkbox
	 * hidden.
	 */
	public CustomEditTextDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	
	/**
	 * The title stays null and dual mode stays off; ispwMode picks password mode.
	 */
	public CustomEditTextDialog(Context context, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener, boolean ispwMode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
		isPasswordMode = ispwMode;
	}
	
	public CustomEditTextDialog(Context context, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener, boolean ispwMode, boolean isDualmode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = null;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
		isPasswordMode = ispwMode;
		isDualMode = isDualmode;
	}
	
	public CustomEditTextDialog(Context context, Object title, Object content, View.OnClickListener onLeftClickListener, View.OnClickListener onRightClickListener, boolean ispwMode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mLeftClickListener = onLeftClickListener;
		mRightClickListener = onRightClickListener;
		isPasswordMode = ispwMode;
	}	
	
	/**
	 * The values are stored until onCreate, so calling this after the first show does not change
	 * the fields.
	 */
	public void setContent(String content, String hint) {
		defaultContent = content;	
		hintContent = hint;	
	}
	
	public void setPassword(String password, String hint) {
		defaultPassword = password;	
		hintPassword = hint;
	}
	
	/**
	 * Dual mode counts as empty if either field is empty, password mode checks only etPassword,
	 * and plain mode only etContent, each judged by StringUtil.isEmpty. Dual mode is checked
	 * first, so it wins when password mode is also set.
	 */
	public boolean isEmptyText() {
		boolean res = false;
		if(isDualMode) {
			if(StringUtil.isEmpty(etContent) || StringUtil.isEmpty(etPassword)) {
				res = true;
			}
		} else if (isPasswordMode) {
			if(StringUtil.isEmpty(etPassword))
				res = true;
		} else if(StringUtil.isEmpty(etContent)) {
				res = true;
		}
		return res;
	}
	
	public String getInputContent() {
		String text = "";
		text = etContent.getText().toString();
		return text;
		
	}

	public String getInputPassword() {
		String text = "";
		text = etPassword.getText().toString();
		return text;
		
	}
	
	public void setCheckAble(boolean needCheck, boolean isDefaultChecked) {
		useCheckBox = needCheck;
		defaultChecked = isDefaultChecked;
	}
	
	/**
	 * Returns false whenever the checkbox is unused, whatever its state.
	 */
	public boolean getChecked() {
		if (useCheckBox) {
			return notShowAgainCheckBox.isChecked();
		} else {
			return false;
		}
	}
	
	/**
	 * In password mode this returns the password and also hides etContent, even in dual mode;
	 * otherwise it returns the text of etContent.
	 */
	public String getText() {
		String txt = null;
		if( isPasswordMode ) {
			etContent.setVisibility(View.GONE);
			txt = etPassword.getText().toString();
		}
		else {
			txt = etContent.getText().toString();
		}
		return txt;
	}
	
	/**
	 * Runs during show after onCreate has found etPassword, which receives focus on attach.
	 */
	@Override
	public void onAttachedToWindow() {
 		super.onAttachedToWindow();
 		
		etPassword.requestFocus();
    }
}
