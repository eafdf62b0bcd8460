/*
 * A Switch whose touch handling is reduced to a single click when the finger lifts. It consumes
 * every touch event, never passes any to the Switch's own drag handling, and calls performClick
 * only on ACTION_UP. The extra constructor attaches a click listener at creation.
 */
package com.priveria.wisenetlife.android.activity.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

public class CustomSwitch extends Switch {

	public CustomSwitch(Context context) {
		super(context);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CustomSwitch(Context context, View.OnClickListener listener) {
		super(context);
		this.setOnClickListener(listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// getAction is compared unmasked, so pointer-indexed actions such as a second finger
		// lifting match no case and do nothing.
		int ctl = event.getAction();

		switch (ctl) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				// For a CompoundButton, performClick toggles the checked state before notifying
				// the listener, so each tap flips the switch once.
				this.performClick();
				break;
		}


		invalidate();
		// Returning true claims the whole gesture, so the MOVE and UP events of the same touch
		// keep arriving here.
		return true;
	}

	@Override
	public boolean performClick() {
		// Calls the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		return super.performClick();
	}
}
