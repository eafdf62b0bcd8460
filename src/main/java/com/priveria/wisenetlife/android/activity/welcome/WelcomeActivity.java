/*
 * Runs the welcome guide: a ViewPager of WelcomeFragment pages, one per WelcomeValue, with a cube
 * transition and a row of indicator images that follows the selected page. The page index and
 * screen orientation are kept in fields, so a configuration change can rebuild the pager on the
 * same page with images for the new orientation. The guide is left by the back key or a page's
 * start button, which opens DeviceListActivity and forwards push data when the launch was a push
 * event. Destroying the activity records that the guide may be skipped.
 */
package com.priveria.wisenetlife.android.activity.welcome;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.devicelist.DeviceListActivity;
import com.priveria.wisenetlife.android.common.ReceivePushMessage;
import com.priveria.wisenetlife.android.common.SavePreferences;
import com.priveria.wisenetlife.android.widget.transformer.CubeTransformer;

import java.util.ArrayList;

public class WelcomeActivity extends RootActivity {

	/**
	 * Number of guide pages, set from the WelcomeValue count in initView and used by both the
	 * adapter and the indicator loop.
	 */
	private static int PAGE_SIZE;
    private WelcomeAdapter mAdapter;
	private int orientation;
	private RelativeLayout layWelcomeView;
    private ViewPager welcome_pager;
	/**
	 * LoginFlag extra from the launching intent; 0 when the extra is absent.
	 */
	private int getFlag = 0;
	private ReceivePushMessage rpm;

	private ArrayList<ImageView> welcomeIndicator = new ArrayList<>();
	/**
	 * Index of the current page, kept so the pager can return to it after a rebuild.
	 */
	private int viewIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		orientation = getResources().getConfiguration().orientation;
		setContentView(R.layout.activity_welcome);
		getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		Intent beforeIntent = getIntent();
		if (beforeIntent != null) {
			getFlag = beforeIntent.getIntExtra("LoginFlag", 0);
			rpm = (ReceivePushMessage) beforeIntent.getSerializableExtra("REC_CLASS");
		}
		initView();
	}

	private void initView() {
	    PAGE_SIZE = WelcomeFragment.WelcomeValue.values().length;

		layWelcomeView = (RelativeLayout) findViewById(R.id.layWelcomeView);

        welcome_pager = (ViewPager) findViewById(R.id.welcome_pager);

		// Four indicators are looked up, matching the four WelcomeValue entries; onPageSelected
		// indexes this list up to PAGE_SIZE.
		welcomeIndicator.add((ImageView) findViewById(R.id.ivIndicatorSelector0));
		welcomeIndicator.add((ImageView) findViewById(R.id.ivIndicatorSelector1));
        welcomeIndicator.add((ImageView) findViewById(R.id.ivIndicatorSelector2));
        welcomeIndicator.add((ImageView) findViewById(R.id.ivIndicatorSelector3));

		welcomeIndicator.get(viewIndex).setSelected(true);

        mAdapter = new WelcomeAdapter(getSupportFragmentManager());
        welcome_pager.setAdapter(mAdapter);
        welcome_pager.addOnPageChangeListener(mOnPageChangeListener);
        welcome_pager.setPageTransformer(true, new CubeTransformer());
		welcome_pager.setCurrentItem(viewIndex);
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Only the indicator at the new position is selected; every other one is cleared.
			for (int i = 0; i < PAGE_SIZE; i++) {
				if (position == i) {
					welcomeIndicator.get(i).setSelected(true);
				} else {
					welcomeIndicator.get(i).setSelected(false);
				}
			}
			viewIndex = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This runs however the activity ends, so the guide is marked as skippable once it has
		// been shown.
		SavePreferences.setWelcomeSkip(true);
	}

	@Override
	public void onBackPressed() {
		// The default back handling finishes this activity, and the device list is then started
		// explicitly.
		super.onBackPressed();
		startDeviceListActivity();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The new orientation is stored before the rebuild, so the new fragments receive it in
		// their arguments.
		orientation = newConfig.orientation;
		updateLayout();
	}

	private void updateLayout() {
		// A fresh adapter makes the pager create new fragments, which pick the image for the
		// current orientation. The saved viewIndex restores the page.
		mAdapter = new WelcomeAdapter(getSupportFragmentManager());
		welcome_pager.setAdapter(mAdapter);
		welcome_pager.addOnPageChangeListener(mOnPageChangeListener);
		welcome_pager.setCurrentItem(viewIndex);
	}

	/**
	 * Welcome 화면에서 Start 버튼을 누르거나 back key로 DeviceListActivity 로 이동한다.
	 * 푸시 수신으로 진입한 경우(LoginFlag 600)에는 푸시 정보를 함께 전달한다.
	 */
	public void startDeviceListActivity() {
		Intent intent = new Intent(WelcomeActivity.this, DeviceListActivity.class);
		// Push data is forwarded only when the flag equals PUSHEVENT; any other nonzero flag
		// starts the list with no extras.
		if (getFlag != 0) {
			if (getFlag == PUSHEVENT) {
				intent.putExtra("LoginFlag", PUSHEVENT);
				intent.putExtra("REC_CLASS", rpm);
				intent.putExtra("FCM_REFRESH_MODE", true);
			}
		}
		// CLEAR_TOP removes any activities above an existing DeviceListActivity in the task, and
		// finish then drops the guide from the back stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}


    private class WelcomeAdapter extends FragmentStatePagerAdapter {

        public WelcomeAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment frag = null;
            // Each page gets a new fragment that is told its position and the current orientation.
            if (position >= 0) {
                frag = new WelcomeFragment();
				Bundle args = new Bundle();
				args.putInt("idx", position);
				args.putInt("orientation", orientation);
				frag.setArguments(args);
            }
            return frag;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE marks every existing page as stale whenever the data set
            // changes, so pages are recreated rather than reused.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return PAGE_SIZE;
        }
    }
}
