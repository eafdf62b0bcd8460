/*
 * Custom title bar that inflates a layout with a back image button, a title text and a right-hand
 * button, then configures them from XML attributes. Tapping back finishes the hosting activity.
 * The right button gets no listener here; getRightButton hands it out so callers can wire it. Only
 * the two-argument constructor reads attributes, so a bar built in code keeps the layout's own
 * text and visibility.
 */
package com.priveria.wisenetlife.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class TitleBarBack extends RelativeLayout implements View.OnClickListener {
    Context mContext;
    View layout;
    ImageButton ibTitleBack;
    TextView tvTitleText;
    Button btnTitleRight;

    public TitleBarBack(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TitleBarBack(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // init must run first, because setTypeArray writes into the views that init looks up.
        init();
        getAttrs(attrs);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated unattached and then added, so its root becomes the single child
        // of this view.
        layout = inflater.inflate(R.layout.view_titlebar_back, this, false);
        addView(layout);

        ibTitleBack = (ImageButton) findViewById(R.id.ibTitleBack);
        tvTitleText = (TextView) findViewById(R.id.tvTitleText);
        btnTitleRight = (Button) findViewById(R.id.btnTitleRight);

        ibTitleBack.setOnClickListener(this);
    }

    private void getAttrs(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarBack);
        setTypeArray(typedArray);
    }

    private void getAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBarBack, defStyle, 0);
        setTypeArray(typedArray);
    }

    private void setTypeArray(TypedArray typedArray) {
        // The indexes are positions in the styleable array. A result of 0 means the attribute is
        // absent or not a resource.
        int titleBtnRightImg = typedArray.getResourceId(0, 0);
        int titleBtnRightText = typedArray.getResourceId(1, 0);
        int titleText = typedArray.getResourceId(2, 0);

        if (titleText == 0) tvTitleText.setVisibility(GONE);
        else tvTitleText.setText(titleText);

        if (titleBtnRightImg == 0) {
            btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(titleBtnRightImg, 0, 0, 0);
        }

        // With no text resource the right button is hidden, even if an image was set.
        if (titleBtnRightText == 0) btnTitleRight.setVisibility(GONE);
        else btnTitleRight.setText(titleBtnRightText);

        typedArray.recycle();
    }

    public Button getRightButton() {
        return btnTitleRight;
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
