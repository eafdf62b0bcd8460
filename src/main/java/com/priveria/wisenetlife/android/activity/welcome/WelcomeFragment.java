/*
 * Builds one welcome guide page from the idx and orientation arguments supplied by
 * WelcomeActivity. The first page uses the main layout; later pages use the sub layout, whose
 * start button hands control back to the activity. The image and description come from the
 * WelcomeValue entry whose index matches the page position.
 */
package com.priveria.wisenetlife.android.activity.welcome;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priveria.wisenetlife.android.R;

public class WelcomeFragment extends Fragment {
    private static final String TAG = "WelcomeFragment";

    private int orientation;
    private ImageView ivWelcome;
    private TextView tvWelcomeDescription;


    /**
     * Table of guide pages. Each entry pairs a page index with a portrait image, a landscape image
     * and a description string resource, and its length sets the pager's page count.
     */
    public enum WelcomeValue {

        WELCOME1(0,R.drawable.img_guide_b_01,R.drawable.img_guide_a_01, R.string.welcome_guide_1),
        WELCOME2(1,R.drawable.img_guide_b_02,R.drawable.img_guide_a_02, R.string.welcome_guide_2),
        WELCOME3(2,R.drawable.img_guide_b_03,R.drawable.img_guide_a_03, R.string.welcome_guide_3),
        WELCOME4(3,R.drawable.img_guide_b_04,R.drawable.img_guide_a_04, R.string.welcome_guide_4);

        public int index;
		public int portImage;
        public int landImage;
        public int desc;

        WelcomeValue(int index, int portImage, int landImage, int desc) {
            this.index = index;
			this.portImage = portImage;
            this.landImage = landImage;
            this.desc = desc;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance when the activity is recreated for a configuration change.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        int pos = getArguments().getInt("idx");
		int orientation = getArguments().getInt("orientation");
		Log.d(TAG, "pos = " + pos);

        ConstraintLayout root;
        if (pos == 0) {
            root = (ConstraintLayout) inflater.inflate(R.layout.fragment_welcome_main, container, false);
        } else {
            // Only pages after the first inflate the sub layout with a start button.
            root = (ConstraintLayout) inflater.inflate(R.layout.fragment_welcome_sub, container, false);
            View btnStart = root.findViewById(R.id.btnStart);
            // The click handler casts the host, so it requires the fragment to sit in a
            // WelcomeActivity.
            btnStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((WelcomeActivity) getActivity()).startDeviceListActivity();
                }
            });
        }

        ivWelcome = (ImageView) root.findViewById(R.id.ivWelcome);
        tvWelcomeDescription = (TextView) root.findViewById(R.id.tvWelcomeDescription);

        WelcomeValue[] values = WelcomeValue.values();
        for (WelcomeValue value : values) {
            // The loop stops at the first entry whose index equals the position; if no entry
            // matches, the view keeps its layout defaults.
            if (value.index == pos) {
				// Orientations other than portrait and landscape leave the image as the layout
				// sets it.
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					ivWelcome.setImageResource(value.portImage);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					ivWelcome.setImageResource(value.landImage);
				}
                // The string resource may contain HTML markup, which Html.fromHtml renders as
                // styled text.
                tvWelcomeDescription.setText(Html.fromHtml(getString(value.desc)));
                break;
            }
        }
        return root;
    }
}
