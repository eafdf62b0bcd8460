/*
 * A ConstraintLayout that paints a charcoal-gray background on every construction path. When it is
 * built with the three-argument constructor, it also reads its on and off label strings from the
 * TypeSelectButton styleable attributes.
 */
package com.priveria.wisenetlife.android.activity.playback.timeline;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class TypeSelectButton extends ConstraintLayout {
    ConstraintLayout layTypeSelect;
    ImageView ivTypeSelectFocus;
    TextView tvTypeSelectOn;
    TextView tvTypeSelectOff;

    String onText = "";
    String offText = "";

    public TypeSelectButton(Context context) {
        super(context);
        init();
    }

    public TypeSelectButton(Context context, AttributeSet attrs) {
        // This constructor passes 0 to super rather than delegating to the three-argument
        // constructor, so onText and offText keep their empty defaults here.
        super(context, attrs, 0);
        init();
    }

    public TypeSelectButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Only this constructor resolves the TypeSelectButton styleable set against the XML
        // attributes.
        TypedArray typedArray =getContext().obtainStyledAttributes(attrs, R.styleable.TypeSelectButton);

        try {
            // Index 1 supplies onText and index 0 supplies offText. getString returns null for an
            // unset attribute, and that null replaces the empty default.
            onText = typedArray.getString(1);
            offText = typedArray.getString(0);
        } finally {
            // recycle sits in finally so the pooled TypedArray is returned even if a read throws.
            typedArray.recycle();
        }

        init();
    }

    private void init() {
        setBackgroundResource(R.color.colorCharcoalGrayDensity40);
    }
}
