/*
 * Custom title bar that inflates a layout with a back image button, a title text and two
 * right-hand image buttons, then configures them from XML attributes. Tapping back finishes the
 * hosting activity. The two right buttons get images but no click listener in this class. Only the
 * two-argument constructor reads attributes, so a bar built in code keeps the layout's defaults.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class TitleBarBackNButton extends RelativeLayout implements View.OnClickListener {
    Context mContext;
    View layout;
    ImageButton ibTitleBack;
    ImageButton ibTitleRight1, ibTitleRight2;
    TextView tvTitleText;

    public TitleBarBackNButton(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TitleBarBackNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Views must be looked up before setTypeArray uses them, so init runs before getAttrs.
        init();
        getAttrs(attrs);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.view_titlebar_back_button, this, false);
        addView(layout);

        ibTitleBack = (ImageButton) findViewById(R.id.ibTitleBack);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        ibTitleRight1 = (ImageButton) findViewById(R.id.ibTitleRight1);
        ibTitleRight2 = (ImageButton) findViewById(R.id.ibTitleRight2);

        ibTitleBack.setOnClickListener(this);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarBackNButton);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarBackNButton, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        // Indexes 0 and 1 are the right-hand images and 2 is the title. A 0 result means the
        // attribute is unset, and setTypeArray then hides that view rather than keeping the layout
        // default.
        int titleBtnRightImg1 = typedArray.getResourceId(0, 0);
        int titleBtnRightImg2 = typedArray.getResourceId(1, 0);
        int titleText = typedArray.getResourceId(2, 0);

        if (titleText == 0) tvTitleText.setVisibility(GONE);
        else tvTitleText.setText(titleText);

        if (titleBtnRightImg1 == 0) ibTitleRight1.setVisibility(GONE);
        else ibTitleRight1.setImageResource(titleBtnRightImg1);

        if (titleBtnRightImg2 == 0) ibTitleRight2.setVisibility(GONE);
        else ibTitleRight2.setImageResource(titleBtnRightImg2);

        // Recycle only after every value has been read, because the array must not be touched
        // afterwards.
        typedArray.recycle();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ibTitleBack:
                ((Activity)getContext()).finish();
                break;
        }
    }
}
