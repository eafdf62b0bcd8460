/*
 * Title bar without a back button: it inflates a layout with a title text and two image buttons
 * and sets them from XML attributes. Unlike the back-button bars it registers no click handling,
 * so the buttons act only if other code wires them. Only the two-argument constructor reads
 * attributes, and it does so after init has found the views.
 */
package com.priveria.wisenetlife.android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class TitleBarEmpty extends ConstraintLayout {
    Context mContext;
    View layout;
    TextView tvTitleText;
    ImageButton btnTitleRight1, btnTitleRight2;

    public TitleBarEmpty(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TitleBarEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
        getAttrs(attrs);
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with attachToRoot false and then added, so its root sits as one
        // child of this ConstraintLayout.
        layout = inflater.inflate(R.layout.view_titlebar_empty, this, false);
        addView(layout);

        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        btnTitleRight1 = (ImageButton) findViewById(R.id.btnTitleRight1);
        btnTitleRight2 = (ImageButton) findViewById(R.id.btnTitleRight2);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarEmpty);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarEmpty, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        int titleBtnRightImg1 = typedArray.getResourceId(0, 0);
        int titleBtnRightImg2 = typedArray.getResourceId(1, 0);
        int titleText = typedArray.getResourceId(2, 0);

        // A missing resource hides its view with GONE, so the view takes no space. A given
        // resource replaces the layout's text or image.
        if (titleText == 0) tvTitleText.setVisibility(GONE);
        else tvTitleText.setText(titleText);

        if (titleBtnRightImg1 == 0) btnTitleRight1.setVisibility(GONE);
        else btnTitleRight1.setImageResource(titleBtnRightImg1);

        if (titleBtnRightImg2 == 0) btnTitleRight2.setVisibility(GONE);
        else btnTitleRight2.setImageResource(titleBtnRightImg2);

        // This returns the array to the framework, and nothing may read it afterwards.
        typedArray.recycle();
    }
}
