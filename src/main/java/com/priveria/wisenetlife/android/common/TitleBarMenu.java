/*
 * Title bar with two right-hand image buttons whose images come from XML attributes. Unlike the
 * other title bars, it keeps the resource ids in fields, so setButtonOnOff can hide both buttons
 * and later show them again. It has only the attribute constructor and starts with the buttons
 * shown.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import com.priveria.wisenetlife.android.R;

public class TitleBarMenu extends ConstraintLayout {
    Context mContext;
    View layout;
    ImageButton ibTitleRight1, ibTitleRight2;
    int rightBtnId1, rightBtnId2;

    public TitleBarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // Ownership of the array passes to init, which recycles it.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarMenu);
        init(typedArray);
        setTypeArray(true);
    }

    private void init(TypedArray typedArray) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views join this view directly and the returned
        // layout is this view itself.
        layout = inflater.inflate(R.layout.view_titlebar_menu, this, true);

        ibTitleRight1 = (ImageButton) findViewById(R.id.ibTitleRight1);
        ibTitleRight2 = (ImageButton) findViewById(R.id.ibTitleRight2);

        rightBtnId1 = typedArray.getResourceId(0, 0);
        rightBtnId2 = typedArray.getResourceId(1, 0);

        typedArray.recycle();
    }

    /**
     * false hides both buttons. true sets the images and shows each button that has an image.
     */
    private void setTypeArray(boolean status) {
        // A 0 id keeps the button hidden even when status is true.
        if(rightBtnId1 != 0 && status == true) {
            ibTitleRight1.setImageResource(rightBtnId1);
            ibTitleRight1.setVisibility(View.VISIBLE);
        } else {
            ibTitleRight1.setVisibility(View.GONE);
        }

        if(rightBtnId2 != 0 && status == true) {
            ibTitleRight2.setImageResource(rightBtnId2);
            ibTitleRight2.setVisibility(View.VISIBLE);
        } else {
            ibTitleRight2.setVisibility(View.GONE);
        }
    }

    public void setButtonOnOff(boolean status) {
        setTypeArray(status);
    }
}
