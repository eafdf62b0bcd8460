/*
 * Builds a bar of five image buttons by inflating a layout into this RelativeLayout and, when
 * created from XML, styles each button from the BottomBar attributes. Attribute positions 0 to 4
 * map to buttons one to five in order, and a button whose attribute is absent is removed from the
 * layout with GONE.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.priveria.wisenetlife.android.R;

public class BottomBar extends RelativeLayout {
	View layout;
	Context		mContext;
	ImageButton btn1, btn2, btn3, btn4, btn5;
	
	/**
	 * No attributes are read here, so all five buttons keep whatever the inflated layout gives
	 * them.
	 */
	public BottomBar(Context context) {
		super(context);
		mContext = context;
		init();
	}	
	
	/**
	 * init must run before getAttrs, because setTypeArray writes to btn1 to btn5, which stay null
	 * until init looks them up.
	 */
	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		getAttrs(attrs);
	}
	
	private void init() {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with attachToRoot false and then added by hand, so the inflated
		// root becomes the single child of this bar.
		layout = inflater.inflate(R.layout.view_bottombar, this, false);
		this.addView(layout);
		
		btn1 = (ImageButton)findViewById(R.id.ibtn1);
		btn2 = (ImageButton)findViewById(R.id.ibtn2);
		btn3 = (ImageButton)findViewById(R.id.ibtn3);
		btn4 = (ImageButton)findViewById(R.id.ibtn4);
		btn5 = (ImageButton)findViewById(R.id.ibtn5);
		
	}
	
    private void getAttrs(AttributeSet attrs) { 

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomBar); 
        setTypeArray(typedArray);

    } 

    private void getAttrs(AttributeSet attrs, int defStyle) { 

        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.BottomBar, defStyle, 0); 
        setTypeArray(typedArray);
    } 

	// Each styled attribute index holds a button background; a missing one hides that button
	private void setTypeArray(TypedArray typedArray) {
		int b1 = typedArray.getResourceId(0, 0);
		if(b1 == 0) {
			btn1.setVisibility(View.GONE);
		}else {
			btn1.setBackgroundResource(b1);
		}
		
		int b2 = typedArray.getResourceId(1, 0);
		if(b2 == 0) {
			btn2.setVisibility(View.GONE);
		}else {
			btn2.setBackgroundResource(b2);
		}
		
		int b3 = typedArray.getResourceId(2, 0);
		if(b3 == 0) {
			btn3.setVisibility(View.GONE);
		}else {
			btn3.setBackgroundResource(b3);
		}
		
		int b4 = typedArray.getResourceId(3, 0);
		if(b4 == 0) {
			btn4.setVisibility(View.GONE);
		}else {
			btn4.setBackgroundResource(b4);
		}
		
		int b5 = typedArray.getResourceId(4, 0);
		if(b5 == 0) {
			btn5.setVisibility(View.GONE);
		}else {
			btn5.setBackgroundResource(b5);
		}
		
	    // The array is recycled once all five reads are done and must not be read afterwards.
	    typedArray.recycle();
	}
}
