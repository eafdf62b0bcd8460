/*
 * Shows the live video of a device's cameras as a grid of tiles, several per page, in a ViewPager
 * with a dot indicator. resetData splits the camera list into pages by the current shape's tile
 * count. Each page the adapter builds calls startRTC, which posts its work and lets only the page
 * now shown create one RTCPlayer per camera tile, appended to players in tile order. Player status
 * callbacks update each tile's spinner and reconnect button and count toward lockCount, which
 * closes the progress dialog once the page's tiles have reported. Taps slide the title and control
 * bars in and out, shape and orientation changes rewire the tile constraints, and a double tap or
 * long press on a live tile opens LiveActivity for that camera.
 */
package com.priveria.wisenetlife.android.activity.live;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.io.CaptureManager;
import com.priveria.libs.hbird.io.OnIOManagerListener;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.util.DateUtil;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;
import com.priveria.libs.hbird.webrtc.OnRTCPlayer;
import com.priveria.libs.hbird.webrtc.PercentFrameLayout;
import com.priveria.libs.hbird.webrtc.RTCError;
import com.priveria.libs.hbird.webrtc.RTCPlayer;
import com.priveria.libs.hbird.webrtc.RTCPlayerInfo;
import com.priveria.libs.hbird.webrtc.RTCRealTimeInfo;
import com.priveria.libs.hbird.webrtc.RTCStatus;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.LiveActivity;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.activity.setup.SetupActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.android.widget.CircleAnimIndicator;
import com.priveria.wisenetlife.android.widget.transformer.ZoomOutPageTransformer;

import java.util.ArrayList;

import org.webrtc.SurfaceViewRenderer;

/**
 * Handles its own button clicks and, as OnRTCPlayer, the player callbacks, moving each status
 * change onto the UI thread before it touches any view.
 */
public class MultiLiveActivity extends RootActivity implements OnRTCPlayer, View.OnClickListener {
    private final int MAX_PAGE = 3;
    /**
     * Length in milliseconds of every slide and fade here, also handed to the dot indicator as its
     * own animation length.
     */
    private final int ANI_DUR = 500;

    /**
     * Start delay in milliseconds for an automatic fade of the indicator toward a non-zero alpha.
     */
    private final int ANI_OFF = 1500;
    /**
     * Start delay in milliseconds before an automatic slide of the title and control bars, so
     * after a layout change the bars stay put about three seconds before moving.
     */
    private final int ANI_OFF_CONTROL = 3000;

    /**
     * Shared device registry; init looks the device up here by the id from the intent.
     */
    private final DeviceManager deviceAgent = DeviceManager.getInstance();

    /**
     * Main-looper handler used for the delayed player start, the 45-second progress timeout, the
     * password dialog and the stretch-mode update.
     */
    Handler handler;

    private DeviceInfo deviceInfo;
    private String deviceId;

    /**
     * Current grid shape: its getTotal() gives the tiles per page and drives all camera index
     * math, and its getLayout() is the page layout the adapter inflates.
     */
    private LayoutType layoutType = LayoutType.SHAPE_2X2;

    /**
     * Cameras grouped by page: entry p holds the cameras shown on page p, at most getTotal() of
     * them, and its size is the adapter's page count.
     */
    private ArrayList<ArrayList<CameraInfo>> datas = new ArrayList<>();
    /**
     * Players of the page now shown, in tile order, so players.get(j) belongs to tile j; capture,
     * status lookups and thumbnail saving all rely on that order, and releaseRTC empties it.
     */
    private ArrayList<RTCPlayer> players = new ArrayList<>();

    private ConstraintLayout clTitle, clController, clLayer;
    private ConstraintSet clLayerSet;
    private ViewPager vpLive;
    private ViewPagerAdapter viewPagerAdapter;
    private CircleAnimIndicator caLive;

    private TextView tvLiveTitle;

    private ImageButton ibMode1x1, ibMode2x2, ibMode2x4, ibMode1x7, ibMode3x3, ibCapture, ibScreenSize;

    private ImageButton ibScreenMode;

    /**
     * Set when a tile opens LiveActivity so a second gesture cannot start it twice; onResume
     * clears it.
     */
    boolean isGoLive = false;

    /**
     * Id handed to every player created here; a new one is made when a player reports UNAUTH.
     */
    public String tid = "";

    OrientationEventListener mOrientationListener;

    /**
     * Container ids of the tiles on a page, tile i using ids[i]; a shape whose getTotal() is above
     * eight would index past this array.
     */
    int ids[] = new int[]{
            R.id.layRenderer01, R.id.layRenderer02, R.id.layRenderer03, R.id.layRenderer04
            , R.id.layRenderer05, R.id.layRenderer06, R.id.layRenderer07, R.id.layRenderer08};

    /************* PlayInfo *************/
    private String rtspId = "", rtspPw = "";

    /**
     * True until the first delayed start is posted; that first start runs at once, later ones wait
     * 150 ms.
     */
    private boolean isFirst = true;

    /**
     * Reports counted since the progress dialog was last shown; checkLock compares it against the
     * tiles expected to report.
     */
    int lockCount = 0;
    /**
     * Tiles on the shown page with no camera behind them; they never report, so checkLock
     * subtracts them from its target.
     */
    int lockOff = 0;

    /**
     * Page whose players were last started.
     */
    int oldPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_multilive);

        // init reads the device and wires views and listeners; postInit then fills the pages, and
        // the adapter's first page starts its players as it is built.
        init();
        postInit();

        showToastLong(R.string.live_multi_to_single);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Re-runs the pager and tile layout for the new orientation, which also restarts the
        // automatic bar hide.
        int orientation = newConfig.orientation;
        LOG.e("orientation", orientation);
        setLayoutWithOrientation(orientation);
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());

        tid = AppUtil.generatorTID();
        // The device comes from the DEVICE_ID extra; its stored credentials come from the database
        // as a string array of id, password and auto-login text, the same layout
        // inputDevicePassword writes.
        deviceId = getIntent().getStringExtra("DEVICE_ID");
        deviceInfo = deviceAgent.getDeviceInfo(deviceId);

        dbManager = DBManager.getInstance(this);
        deviceInfos = dbManager.getDeviceInfo(deviceId);

        // Without a device id or a known device there is nothing to show; onCreate still calls
        // postInit after this return, and resetData finishes again when the device is null.
        if (StringUtil.isEmpty(deviceId) || deviceInfo == null) {
            LOG.e("DeviceId is null!");
            finish();
            return;
        }

        clTitle = findViewById(R.id.clTitle);
        clController = findViewById(R.id.clController);

        clLayer = findViewById(R.id.clLayer);
        // Working copy of clLayer's constraints that setLayoutWithOrientation edits and applies
        // back to clLayer.
        clLayerSet = new ConstraintSet();
        clLayerSet.clone(clLayer);

        vpLive = findViewById(R.id.vpLive);

        tvLiveTitle = findViewById(R.id.tvLiveTitle);
        caLive = findViewById(R.id.caLive);

        ibMode1x1 = findViewById(R.id.ibMode1x1);
        ibMode2x2 = findViewById(R.id.ibMode2x2);
        ibMode2x4 = findViewById(R.id.ibMode2x4);
        ibMode1x7 = findViewById(R.id.ibMode1x7);
        ibMode3x3 = findViewById(R.id.ibMode3x3);

        ibCapture = findViewById(R.id.ibCapture);
        ibScreenMode = findViewById(R.id.ibScreenMode);
        ibScreenSize = findViewById(R.id.ibScreenSize);

        ibMode1x1.setOnClickListener(this);
        ibMode2x2.setOnClickListener(this);
        ibMode2x4.setOnClickListener(this);
        ibMode1x7.setOnClickListener(this);
        ibMode3x3.setOnClickListener(this);
        ibCapture.setOnClickListener(this);
        ibScreenMode.setOnClickListener(this);
        ibScreenSize.setOnClickListener(this);

        clController.setOnClickListener(this);
        clLayer.setOnClickListener(this);

        // A tap on the pager toggles the bars: ACTION_DOWN arms isTouch and the scroll listener
        // disarms it once a drag or settle starts, so ACTION_UP toggles only when no swipe
        // happened. Returning false leaves the event to the pager so swiping still works.
        vpLive.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isTouch = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isTouch) {
                            startAnimation(false);
                        }
                        break;
                }
                return false;
            }
        });

        // Non-mobile profiles offer only 1x1 and 2x2 and start in 2x2 either way; mobile profiles
        // drop 1x1 and start in 2x4 when LIVE_MULTI_MAX is set, otherwise in 2x2.
        if (!deviceInfo.isMobileProfile) {
            ibMode2x4.setVisibility(View.GONE);
            ibMode1x7.setVisibility(View.GONE);
            ibMode3x3.setVisibility(View.GONE);

            if (getIntent().getBooleanExtra("LIVE_MULTI_MAX", false)) {
                layoutType = LayoutType.SHAPE_2X2;
            } else {
                layoutType = LayoutType.SHAPE_2X2;
            }
        } else {
            ibMode1x1.setVisibility(View.GONE);
            if (getIntent().getBooleanExtra("LIVE_MULTI_MAX", false)) {
                layoutType = LayoutType.SHAPE_2X4;
            } else {
                layoutType = LayoutType.SHAPE_2X2;
            }
        }


        vpLive.addOnPageChangeListener(mOnPageChangeListener);
        // ViewPager raises an offscreen limit below one to one, so the neighbouring page is still
        // built; startRTC's check against the current item keeps that page from starting players.
        vpLive.setOffscreenPageLimit(0);
        vpLive.setPageTransformer(false, new ZoomOutPageTransformer());
        caLive.setItemMargin(AppUtil.getPixelsFromDPs(this, 3));
        caLive.setAnimDuration(ANI_DUR);

        // Lays out for the starting orientation, then highlights the starting shape's button;
        // layoutType already equals the argument, so setLayerMode clears and sets the same button
        // and opens the progress dialog.
        setLayoutWithOrientation(getResources().getConfiguration().orientation);
        setLayerMode(layoutType);
    }

    /**
     * Changes the selected state of the button for the current layoutType only, so moving the
     * highlight takes a false call, a change of layoutType, then a true call.
     */
    private void setSelectLayer(boolean isSelect) {
        switch (layoutType) {
            case SHAPE_1X1:
                ibMode1x1.setSelected(isSelect);
                break;
            case SHAPE_2X2:
                ibMode2x2.setSelected(isSelect);
                break;
            case SHAPE_2X4:
                ibMode2x4.setSelected(isSelect);
                break;
            case SHAPE_1X7:
                ibMode1x7.setSelected(isSelect);
                break;
            case SHAPE_3X3:
                ibMode3x3.setSelected(isSelect);
                break;
        }
    }

    /**
     * Opens the progress dialog, moves the highlight from the old shape's button to the new one
     * and stores the new shape; pages are not rebuilt here, resetData does that.
     */
    private void setLayerMode(LayoutType layerMode) {
        showProgress();
        setSelectLayer(false);
        layoutType = layerMode;
        setSelectLayer(true);
    }

    /**
     * Outside portrait the pager is pinned to the parent's top and bottom, filling the screen
     * under the bars, and the stretch toggle is shown; in portrait it sits between guidePager and
     * the control bar and the toggle is hidden. ibScreenMode is selected only in portrait.
     */
    private void setLayoutWithOrientation(int orientation) {
        if (orientation != Configuration.ORIENTATION_PORTRAIT) {
            clLayerSet.connect(R.id.vpLive, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            clLayerSet.connect(R.id.vpLive, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

            ibScreenMode.setSelected(false);
            ibScreenSize.setVisibility(View.VISIBLE);
        } else {
            clLayerSet.connect(R.id.vpLive, ConstraintSet.BOTTOM, R.id.clController, ConstraintSet.TOP, 0);
            clLayerSet.connect(R.id.vpLive, ConstraintSet.TOP, R.id.guidePager, ConstraintSet.BOTTOM, 0);
            ibScreenMode.setSelected(true);
            ibScreenSize.setVisibility(View.GONE);
        }

        // Pages already built still hold the previous orientation's tile constraints, so each is
        // rewired here.
        for (int i = 0; i < vpLive.getChildCount(); i++) {
            View view = vpLive.getChildAt(i);
            setLayerModeOrientation(view);
        }

        clLayerSet.applyTo(clLayer);
        // Forcing isOut to true makes the toggle in startAnimation(true) turn it false, so the
        // bars slide out after the automatic delay whatever state they were in.
        isOut = true;
        startAnimation(true);
        LOG.e("setLayerModeOrientation 2", clLayer.getHeight(), getHeight());
    }

    private void postInit() {
        resetData();
    }

    private void resetData() {
        // Players go first because the pages and tiles they draw into are about to be replaced.
        releaseRTC();

        datas.clear();
        if (deviceInfo == null) {
            finish();
            return;
        }
        isFirst = true;

        // With no cameras datas stays empty, so the pager gets zero pages and no player starts.
        if (deviceInfo.cameraList.size() > 0) {
            // Pages needed are ceil(cameras / tiles per page): 10 cameras with 4 tiles per page
            // give ceil(2.5) = 3 pages holding cameras 0-3, 4-7 and 8-9.
            int maxPage = (int) Math.ceil((double) deviceInfo.cameraList.size() / (double) layoutType.getTotal());

            for (int i = 0; i < maxPage; i++) {
                ArrayList<CameraInfo> list = new ArrayList<>();
                for (int j = 0, len = layoutType.getTotal(); j < len; j++) {
                    int selected = layoutType.getTotal() * i;
                    // The last page holds only the cameras left.
                    if (selected + j < deviceInfo.cameraList.size()) {
                        list.add(deviceInfo.cameraList.get(selected + j));
                    }
                }
                datas.add(list);
            }
        }

        // Dots and pager are both rebuilt from the new page list; the new adapter makes the pager
        // instantiate pages again, each of which calls startRTC.
        caLive.removeAllViews();
        caLive.createDotPanel(datas.size(), R.drawable.indicator_live_default, R.drawable.indicator_live_selected);

        vpLive.removeAllViews();
        viewPagerAdapter = new ViewPagerAdapter(this);
        vpLive.setAdapter(viewPagerAdapter);

        tvLiveTitle.setText(deviceInfo.nickName);
    }

    /**
     * Fades the page indicator between the two alphas over ANI_DUR ms, fill-after holding the
     * final alpha. A fade toward a non-zero alpha waits delay ms and sets the indicator GONE when
     * it ends; a fade to zero starts at once and leaves its visibility as it is.
     */
    private void startIndicatorAnimation(long delay, float fromAlpha, float toAlpha) {
        AlphaAnimation aniAlpha = new AlphaAnimation(fromAlpha, toAlpha);

        final boolean isIn = toAlpha == 0.0f;

        if (!isIn) {
            aniAlpha.setStartOffset(delay);
        }
        aniAlpha.setDuration(ANI_DUR);
        aniAlpha.setFillEnabled(true);
        aniAlpha.setFillAfter(true);
        aniAlpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isIn) {
                    caLive.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        caLive.startAnimation(aniAlpha);
    }

    /**
     * Stops the running bar and indicator animations and makes all three visible again, so a new
     * animation starts from a known state. The bars' listeners are dropped before clearing so a
     * cleared animation's end callback cannot hide a bar or change its children's clickability.
     */
    private void cancelControllerAnimation() {
        if (caLive.getAnimation() != null) caLive.getAnimation().cancel();
        if (clTitle.getAnimation() != null) {
            clTitle.getAnimation().setAnimationListener(null);
            clTitle.clearAnimation();
        }
        if (clController.getAnimation() != null) {
            clController.getAnimation().setAnimationListener(null);
            clController.clearAnimation();
        }
        caLive.setVisibility(View.VISIBLE);
        clTitle.setVisibility(View.VISIBLE);
        clController.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the control bar and the title bar by their own height after delay ms. With toAlpha of
     * zero the control bar rises from one height below into place, the title drops from one height
     * above, and the control bar's children become clickable at the end; any other toAlpha sends
     * both off the same way, ends them GONE and makes the control bar's children unclickable.
     */
    private void startControllerAnimation(long delay, float fromAlpha, float toAlpha) {
        AnimationSet aniSet = new AnimationSet(false);

        final boolean isIn;
        aniSet.setInterpolator(new DecelerateInterpolator());
        aniSet.setFillEnabled(true);
        aniSet.setFillAfter(true);
        // Fill before and after hold the start position through the delay and the end position
        // after the run.
        aniSet.setFillBefore(true);

        float fromYDelta;
        float toYDelta;

        if (toAlpha != 0.0f) {
            isIn = false;
            aniSet.setStartOffset(delay);
            fromYDelta = 0.0f;
            toYDelta = 1.0f;
        } else {
            isIn = true;
            aniSet.setStartOffset(delay);
            fromYDelta = 1.0f;
            toYDelta = 0.0f;
        }

        TranslateAnimation aniTrans = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYDelta
                , Animation.RELATIVE_TO_SELF, toYDelta);
        aniTrans.setDuration(ANI_DUR);

        AlphaAnimation aniAlpha = new AlphaAnimation(fromAlpha, toAlpha);
        aniAlpha.setDuration(ANI_DUR);

        aniSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                if (!isIn) {
                    clController.setVisibility(View.GONE);
                    for (int i = 0; i < clController.getChildCount(); i++) {
                        clController.getChildAt(i).setClickable(false);
                    }
                } else {
                    for (int i = 0; i < clController.getChildCount(); i++) {
                        clController.getChildAt(i).setClickable(true);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aniSet.addAnimation(aniTrans);

        AnimationSet aniSetTitle = new AnimationSet(false);
        if (toAlpha == 0.0f) {
            aniSetTitle.setStartOffset(delay);
            fromYDelta = -1.0f;
            toYDelta = 0.0f;
        } else {
            aniSetTitle.setStartOffset(delay);
            fromYDelta = 0.0f;
            toYDelta = -1.0f;
        }
        aniSetTitle.setInterpolator(new DecelerateInterpolator());

        TranslateAnimation aniTransTitle = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f
                , Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, fromYDelta
                , Animation.RELATIVE_TO_SELF, toYDelta);
        aniTransTitle.setDuration(ANI_DUR);
        AlphaAnimation aniAlphaTitle = new AlphaAnimation(fromAlpha, toAlpha);
        aniAlphaTitle.setDuration(ANI_DUR);

        aniSetTitle.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isIn) {
                    clTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        aniSetTitle.addAnimation(aniTransTitle);

        // Both sets start together with the same delay, so title and controller move in step.
        clController.startAnimation(aniSet);
        clTitle.startAnimation(aniSetTitle);
    }

    /**
     * Resets both report counters and opens the inherited progress dialog, where releasing the
     * back key dismisses it and closes the screen. A 45-second fallback stops the progress even if
     * too few tiles report.
     */
    private void showProgress() {
        lockOff = 0;
        lockCount = 0;
        startProgressBack(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();
                    MultiLiveActivity.this.finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopProgress();
            }
        }, 45000);
    }

    /**
     * Counts one report and stops the progress once reports reach the page's tile count less the
     * empty tiles: 4 tiles with 2 cameras give lockOff 2, so the second report stops it. Later
     * reports still satisfy the >= and call stopProgress again.
     */
    public void checkLock() {
        lockCount = lockCount + 1;
        if (lockCount >= layoutType.getTotal() - lockOff) {
            stopProgress();
        }
    }

    public void startRTC(final int position, final boolean isRelease) {
        // deviceInfos is null or holds id, password and auto-login text; a missing array counts as
        // auto-login, and Boolean.valueOf reads anything other than "true", in any case, as false.
        autoLogin = (deviceInfos == null) ? true : Boolean.valueOf(deviceInfos[2]);

        // Only on the first call: stored credentials with auto-login off still ask for the
        // password once; later calls go on with what is stored.
        if (isFirstCheckPassword) {
            isFirstCheckPassword = false;
            if (deviceInfos != null && !autoLogin) {
                inputDevicePassword();
                return;
            }
        }
        // No stored id or password means asking for them; the dialog's confirm calls back here
        // with a release.
        if (deviceInfos == null || deviceInfos[0] == null || deviceInfos[1] == null) {
            inputDevicePassword();
        } else {
            LOG.d("setRTCPlayer ", deviceInfos[0], deviceInfos[2]);
            rtspId = deviceInfos[0];
            rtspPw = deviceInfos[1];
            if (isRelease) {
                showProgress();
            }
            // Clears the guard so a later UNAUTH may open the password dialog again.
            isShowPassword = false;
            LOG.e("startRTC", isRelease, position, vpLive.getCurrentItem(), oldPosition);
            // The start is posted, at once the first time and 150 ms later afterwards, and dropped
            // if the user has moved to another page meanwhile, so only the shown page starts
            // players.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vpLive.getCurrentItem() != position) {
                        return;
                    }

                    // A page change releases the old page's players before the new ones are added,
                    // keeping players limited to the shown page's tiles.
                    if (isRelease) {
                        releaseRTC();
                    }

                    oldPosition = position;
                    View view = null;
                    // The built page is found by the position tag set in instantiateItem, not by
                    // child order.
                    for (int i = 0, childCnt = vpLive.getChildCount(); i < childCnt; i++) {
                        View chile = vpLive.getChildAt(i);
                        if (chile.getTag() instanceof Integer) {
                            int selected = (Integer) chile.getTag();
                            if (selected == position) {
                                view = chile;
                            }
                        }
                    }
                    if (view != null) {
                        for (int i = 0, len = layoutType.getTotal(); i < len; i++) {
                            // Camera index for tile i: with 4 tiles per page, page 1 maps tiles
                            // 0-3 to cameras 4-7.
                            int index = layoutType.getTotal() * position + i;
                            // Tiles past the last camera stay empty; progress waits for one
                            // report fewer for each.
                            if (index >= deviceInfo.cameraList.size()) {
                                lockOff++;
                                continue;
                            }
                            View childView = view.findViewById(ids[i]);
                            SurfaceViewRenderer surfaceView = childView.findViewById(R.id.surRenderer);
                            PercentFrameLayout pfLayout = childView.findViewById(R.id.layRenderer);

                            // New tiles take the current stretch toggle.
                            pfLayout.setStretchMode(ibScreenSize.isSelected());
                            LOG.e("onPageScrolled start rtc", index, position);
                            setRTCPlayer(index, childView, surfaceView, pfLayout, i);
                        }
                    }
                }
            }, isFirst ? 0 : 150);

            if (isFirst) {
                isFirst = false;
            }
        }
    }

    /**
     * Flips isOut and animates to the new value; true shows the bars, false hides them.
     */
    public void startAnimation(boolean isAuto) {
        isOut = !isOut;
        startAnimation(isAuto, isOut);

    }

    /**
     * Running animations are cancelled first. When isOut is true the bars slide in and the
     * indicator fades toward full alpha; when false the bars slide out and hide and the indicator
     * fades to zero. An automatic run waits 3000 ms for the bars and 1500 ms for the indicator's
     * fade in, while a tap runs everything at once.
     */
    public void startAnimation(boolean isAuto, boolean isOut) {
        cancelControllerAnimation();
        caLive.setVisibility(View.VISIBLE);
        clController.setVisibility(View.VISIBLE);
        clTitle.setVisibility(View.VISIBLE);

        if (isOut) {
            if (isAuto) {
                startIndicatorAnimation(ANI_OFF, 0.0f, 1.0f);
                startControllerAnimation(ANI_OFF_CONTROL, 1.0f, 0.0f);
            } else {
                startIndicatorAnimation(0, 0.0f, 1.0f);
                startControllerAnimation(0, 1.0f, 0.0f);
            }
        } else {
            if (isAuto) {
                startIndicatorAnimation(ANI_OFF, 1.0f, 0.0f);
                startControllerAnimation(ANI_OFF_CONTROL, 0.0f, 1.0f);
            } else {
                startIndicatorAnimation(0, 1.0f, 0.0f);
                startControllerAnimation(0, 0.0f, 1.0f);
            }
        }
    }

    /**
     * Builds one page per entry in datas from the current shape's layout and tags it with its
     * position; pages are found later by that tag.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        Context context;
        boolean isFirst = true;

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            if (datas == null) {
                return 0;
            }
            return datas.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(layoutType.getLayout(), null);
            // The position tag is how startRTC, doScreenSize and the status handlers pick the
            // shown page out of the pager's children.
            viewGroup.setTag(position);

            // New pages get the tile constraints for the present orientation before they are
            // shown.
            setLayerModeOrientation(viewGroup);

            container.addView(viewGroup);


            // Every built page asks for its players; startRTC's delayed check lets only the
            // current page go through.
            startRTC(position, false);

            return viewGroup;
        }

        // 현재 페이지가 아닌 경우 렌더러 뷰를 로그로 남김
        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            // The container is the pager itself, so this logs only when the pager carries an
            // Integer tag.
            if (container.getTag() instanceof Integer) {
                int oldPosition = (Integer) container.getTag();

                if (oldPosition == vpLive.getCurrentItem()) {
                    return;
                }
                View viewGroup = container;

                if (viewGroup != null) {
                    for (int i = 0, len = layoutType.getTotal(); i < len; i++) {
                        View view = viewGroup.findViewById(ids[i]);

                        LOG.e("startUpdate", (SurfaceViewRenderer) view.findViewById(R.id.surRenderer), (PercentFrameLayout) view.findViewById(R.id.layRenderer));
                    }
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // 내부 아이템 제거 및 삭제
            View view = (View) object;
            // Only the view goes; players drawing on it are released by the next page change or by
            // releaseRTC.
            view.setVisibility(View.GONE);

            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the view is its own key.
            return view == object;
        }

    }

    @Override
    public void onClick(View v) {
        // Shape buttons switch the grid, the other buttons capture, rotate or stretch, and a tap
        // on the control bar or the layer area toggles the bars.
        switch (v.getId()) {
            case R.id.ibMode1x1:
                doLayerMode(LayoutType.SHAPE_1X1);
                break;
            case R.id.ibMode2x2:
                doLayerMode(LayoutType.SHAPE_2X2);
                break;
            case R.id.ibMode2x4:
                doLayerMode(LayoutType.SHAPE_2X4);
                break;
            case R.id.ibMode1x7:
                doLayerMode(LayoutType.SHAPE_1X7);
                break;
            case R.id.ibMode3x3:
                doLayerMode(LayoutType.SHAPE_3X3);
                break;

            case R.id.ibCapture:
                doCapture();
                break;
            case R.id.ibScreenMode:
                doScreenMode();
                break;
            case R.id.ibScreenSize:
                doScreenSize();
                break;

            case R.id.clController:
            case R.id.clLayer:
                startAnimation(false);
                break;

        }
    }

    /**
     * Flips the stretch toggle and applies it to every tile of the shown page; tiles started later
     * pick it up in startRTC.
     */
    private void doScreenSize() {

        ibScreenSize.setSelected(!ibScreenSize.isSelected());
        handler.post(new Runnable() {
            @Override
            public void run() {
                int position = vpLive.getCurrentItem();
                View view = null;
                for (int i = 0, childCnt = vpLive.getChildCount(); i < childCnt; i++) {
                    View chile = vpLive.getChildAt(i);
                    if (chile.getTag() instanceof Integer) {
                        int selected = (Integer) chile.getTag();
                        if (selected == position) {
                            view = chile;
                        }
                    }
                }

                if (view != null) {
                    for (int i = 0, len = layoutType.getTotal(); i < len; i++) {
                        int index = layoutType.getTotal() * position + i;
                        View childView = view.findViewById(ids[i]);
                        SurfaceViewRenderer surfaceView = childView.findViewById(R.id.surRenderer);
                        PercentFrameLayout pfLayout = childView.findViewById(R.id.layRenderer);

                        pfLayout.setStretchMode(ibScreenSize.isSelected());
                    }
                }
            }
        });
    }

    private void doScreenMode() {
        // Passes whether the current orientation is portrait.
        doRotateLandScape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
    }

    /**
     * A click on the shape already shown does nothing. The new layoutType must be stored before
     * resetData, which paginates by its tile count and whose adapter inflates its layout.
     */
    private void doLayerMode(LayoutType layoutType) {
        if (this.layoutType != layoutType) {
            showProgress();

            setLayerMode(layoutType);
            resetData();
        }
    }

    /**
     * Rewires a page's row containers clLine0, clLine1 and clLine2 in place through their
     * LayoutParams for the current shape and orientation. Each branch sets the anchors it needs
     * and unsets the opposing ones, since an anchor left from the other orientation would still
     * pull the view.
     */
    public void setLayerModeOrientation(View view) {
        // A null view is skipped; every page layout must contain clLine0, and 1x1 and 2x4 layouts
        // also clLine1 and clLine2.
        if (view != null) {
            ConstraintLayout clLine0 = view.findViewById(R.id.clLine0);

            ConstraintLayout.LayoutParams paramsLine0 = (ConstraintLayout.LayoutParams) clLine0.getLayoutParams();

            switch (layoutType) {
                case SHAPE_1X1:
                    ConstraintLayout clLine1 = view.findViewById(R.id.clLine1);
                    ConstraintLayout clLine2 = view.findViewById(R.id.clLine2);

                    ConstraintLayout.LayoutParams paramsLine1 = (ConstraintLayout.LayoutParams) clLine1.getLayoutParams();
                    ConstraintLayout.LayoutParams paramsLine2 = (ConstraintLayout.LayoutParams) clLine2.getLayoutParams();
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        paramsLine0.dimensionRatio = "";
                        paramsLine0.bottomToBottom = ConstraintSet.PARENT_ID;

                        paramsLine1.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine1.leftToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToLeft = R.id.clLine2;

                        paramsLine2.leftToRight = R.id.clLine1;
                        paramsLine2.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine2.leftToLeft = ConstraintSet.UNSET;
                        paramsLine2.rightToLeft = ConstraintSet.UNSET;

                        paramsLine1.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine1.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine1.topToBottom = ConstraintSet.UNSET;
                        paramsLine1.bottomToTop = ConstraintSet.UNSET;

                        paramsLine2.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine2.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine2.topToBottom = ConstraintSet.UNSET;
                        paramsLine2.bottomToTop = ConstraintSet.UNSET;

                        paramsLine0.matchConstraintMaxHeight = getHeight();
                    } else {
                        paramsLine0.bottomToBottom = ConstraintSet.UNSET;
                        paramsLine0.dimensionRatio = "16:18";

                        paramsLine1.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine1.topToBottom = ConstraintSet.UNSET;
                        paramsLine1.bottomToTop = R.id.clLine2;
                        paramsLine1.bottomToBottom = ConstraintSet.UNSET;

                        paramsLine1.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine1.leftToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine1.rightToLeft = ConstraintSet.UNSET;

                        paramsLine2.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine2.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine2.leftToRight = ConstraintSet.UNSET;
                        paramsLine2.rightToLeft = ConstraintSet.UNSET;

                        paramsLine2.topToBottom = R.id.clLine1;
                        paramsLine2.topToTop = ConstraintSet.UNSET;
                        paramsLine2.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine2.bottomToTop = ConstraintSet.UNSET;
                    }

                    // LayoutParams fields changed directly take effect only on the next layout
                    // pass, hence the requests.
                    clLine0.requestLayout();
                    clLine1.requestLayout();
                    clLine2.requestLayout();
                    break;
                // 2x2 changes only clLine0: full height capped at getHeight() in landscape, a 16:9
                // box in portrait.
                case SHAPE_2X2:
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        paramsLine0.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine0.dimensionRatio = "";
                        paramsLine0.matchConstraintMaxHeight = getHeight();
                    } else {
                        paramsLine0.bottomToBottom = ConstraintSet.UNSET;
                        paramsLine0.dimensionRatio = "16:9";
                    }
                    clLine0.requestLayout();
                    break;
                // 2x4 uses the same side-by-side and stacked arrangement as 1x1, but clLine0 keeps
                // a 32:9 ratio in landscape.
                case SHAPE_2X4:
                    clLine1 = view.findViewById(R.id.clLine1);
                    clLine2 = view.findViewById(R.id.clLine2);

                    paramsLine1 = (ConstraintLayout.LayoutParams) clLine1.getLayoutParams();
                    paramsLine2 = (ConstraintLayout.LayoutParams) clLine2.getLayoutParams();
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        paramsLine0.dimensionRatio = "32:9";
                        paramsLine0.bottomToBottom = ConstraintSet.PARENT_ID;

                        paramsLine1.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine1.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine1.topToBottom = ConstraintSet.UNSET;
                        paramsLine1.bottomToTop = ConstraintSet.UNSET;

                        paramsLine1.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine1.leftToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToLeft = R.id.clLine2;

                        paramsLine2.leftToRight = R.id.clLine1;
                        paramsLine2.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine2.leftToLeft = ConstraintSet.UNSET;
                        paramsLine2.rightToLeft = ConstraintSet.UNSET;

                        paramsLine2.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine2.topToBottom = ConstraintSet.UNSET;
                        paramsLine2.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine2.bottomToTop = ConstraintSet.UNSET;
                    } else {
                        paramsLine0.bottomToBottom = ConstraintSet.UNSET;
                        paramsLine0.dimensionRatio = "16:18";

                        paramsLine1.topToTop = ConstraintSet.PARENT_ID;
                        paramsLine1.topToBottom = ConstraintSet.UNSET;
                        paramsLine1.bottomToTop = R.id.clLine2;
                        paramsLine1.bottomToBottom = ConstraintSet.UNSET;

                        paramsLine1.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine1.leftToRight = ConstraintSet.UNSET;
                        paramsLine1.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine1.rightToLeft = ConstraintSet.UNSET;

                        paramsLine2.leftToLeft = ConstraintSet.PARENT_ID;
                        paramsLine2.rightToRight = ConstraintSet.PARENT_ID;
                        paramsLine2.leftToRight = ConstraintSet.UNSET;
                        paramsLine2.rightToLeft = ConstraintSet.UNSET;

                        paramsLine2.topToBottom = R.id.clLine1;
                        paramsLine2.topToTop = ConstraintSet.UNSET;
                        paramsLine2.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine2.bottomToTop = ConstraintSet.UNSET;
                    }

                    clLine1.requestLayout();
                    clLine2.requestLayout();
                    break;
                // 1x7 and 3x3 land here and change only clLine0, as 2x2 does but with a 16:18
                // ratio in portrait.
                default:
                    if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                        paramsLine0.bottomToBottom = ConstraintSet.PARENT_ID;
                        paramsLine0.dimensionRatio = "";
                        paramsLine0.matchConstraintMaxHeight = getHeight();
                    } else {
                        paramsLine0.bottomToBottom = ConstraintSet.UNSET;
                        paramsLine0.dimensionRatio = "16:18";
                    }
                    clLine0.requestLayout();
                    break;
            }

            LOG.e("setLayerModeOrientation", view.getHeight(), getHeight());
        }
    }

    public void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * Saves a PNG of each tile's current frame and shows one toast when every tile has a result.
     * checkReceive holds 0 for waiting, 1 for saved and 2 for failed, by tile; the toast says
     * saved if any tile saved and failed if none did, and none shows while a slot is 0. When
     * checkPermission returns false nothing is captured.
     */
    public void doCapture() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            final int[] checkReceive = new int[players.size()];
            // Tile i on page p asks getCameraInfo for p * tiles + i + 1, so page 1 with 4 tiles
            // asks for 5 to 8.
            int index = vpLive.getCurrentItem() * layoutType.getTotal();
            for (int i = 0, len = players.size(); i < len; i++) {
                CameraInfo cameraInfo = deviceInfo.getCameraInfo(i + index + 1);
                String captureName = String.format("%s(%s)_%s", cameraInfo.nickName, cameraInfo.index, DateUtil.getFileName("png"));

                final RTCPlayer rtcPlayer = players.get(i);
                if (rtcPlayer != null) {
                    Bitmap bitmap = rtcPlayer.getBitmap();
                    Object obj = new Object();
                    // A tile with no frame counts as failed at once, and the completion check runs
                    // here too, so whichever result fills the last slot shows the toast.
                    if (bitmap == null) {
                        synchronized (obj) {
                            checkReceive[i] = 2;
                            boolean isOk = true;
                            boolean isFail = true;
                            for (int receive : checkReceive) {
                                if (receive == 0) {
                                    isOk = false;
                                    break;
                                }
                                if (receive == 1) {
                                    isFail = false;
                                }
                            }
                            if (isOk) {
                                if (!isFail) {
                                    showToast(R.string.capture_saved);
                                } else {
                                    showToast(R.string.capture_fail);
                                }
                            }
                        }

                    }
                    else {
                        final Object lockObj = obj;
                        // CaptureManager gets the tile index and hands it back as number, so the
                        // callback marks the right slot.
                        new CaptureManager(this, BaseInfo.ICON_NOTI, captureName, i, new OnIOManagerListener() {
                            @Override
                            public void resultIsSuccess(boolean isSuccess, final int number) {
                                synchronized (lockObj) {
                                    checkReceive[number] = isSuccess ? 1 : 2;

                                    boolean isOk = true;
                                    boolean isFail = true;
                                    for (int receive : checkReceive) {
                                        if (receive == 0) {
                                            isOk = false;
                                            break;
                                        }
                                        if (receive == 1) {
                                            isFail = false;
                                        }
                                    }
                                    if (isOk) {
                                        if (!isFail) {
                                            showToast(R.string.capture_saved);
                                        } else {
                                            showToast(R.string.capture_fail);
                                        }
                                    }
                                }
                            }
                        }).execute(bitmap);
                    }

                }
            }
        }
    }

    public void onClickSetup(View view) {
        Intent intent = new Intent(this, SetupActivity.class);
        intent.putExtra("DEVICE_ID", deviceId);
        startActivity(intent);
    }

    /**
     * Creates and starts the player for camera index in tile position, wires the tile's gestures
     * and shows its connected or disconnected state. Players are appended, so tile j maps to
     * players.get(j) only while players starts empty and tiles are filled from 0 upward, as
     * startRTC does after a release.
     */
    private void setRTCPlayer(final int index, final View view, SurfaceViewRenderer surfaceView, final PercentFrameLayout layRenderer, int position) {
        final CameraInfo cameraInfo = deviceInfo.cameraList.get(index);
        // The tile carries its camera so goLive can read it back from the touched tile.
        layRenderer.setTag(cameraInfo);
        RTCPlayerInfo rtcPlayerInfo = new RTCPlayerInfo();
        rtcPlayerInfo.isSingle = false;
        rtcPlayerInfo.deviceId = deviceId;
        rtcPlayerInfo.cameraId = cameraInfo.mqttId;
        rtcPlayerInfo.uri = deviceInfo.wssUrl;
        // count is the tile's position within the page.
        rtcPlayerInfo.count = position;
        rtcPlayerInfo.display_hud = BaseInfo.DISPLAY_FPS;

        if (layRenderer != null) {
            layRenderer.setDrawStats(BaseInfo.DISPLAY_FPS);
        }
        // Builds a path under AppUtil's root folder from the device nickname and the camera id.
        rtcPlayerInfo.save_remote_video_to_file = String.format("%s/%s_%s", AppUtil.getRootFolder(), deviceInfo.nickName, rtcPlayerInfo.cameraId);

        rtcPlayerInfo.rtspId = rtspId;
        rtcPlayerInfo.rtspPw = rtspPw;

        // 여기서 rtcPlayer 만들어줌
        final RTCPlayer rtcPlayer = new RTCPlayer(this, surfaceView, layRenderer, rtcPlayerInfo);
        rtcPlayer.setMulti(true);
        rtcPlayer.tid = tid;
        players.add(rtcPlayer);

        // Cloud cameras show a cloud mark on their tile.
        if (cameraInfo.isCloudCamera) {
            view.findViewById(R.id.ivCloud).setVisibility(View.VISIBLE);
        }

        switch (cameraInfo.state) {
            case ON:
                // 이게 켜진 상태
                rtcPlayer.startCall();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLiveAndProgress(rtcPlayerInfo.cameraId, false, false);
                        view.findViewById(R.id.ivDisconnected).setVisibility(View.GONE);
                    }
                });

                // Double tap and long press open single live only while the camera is still ON;
                // any touch down also toggles the bars.
                final GestureDetector gd = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (cameraInfo.state == StateChannel.ON) {
                            goLive(layRenderer);
                        }
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                        if (cameraInfo.state == StateChannel.ON) {
                            goLive(layRenderer);
                        }
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        startAnimation(false);
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return true;
                    }
                });

                layRenderer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gd.onTouchEvent(event);
                    }
                });
                break;

            default:
                // An off camera never starts a call, so it counts as one report itself.
                checkLock();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setLiveAndProgress(rtcPlayerInfo.cameraId, false, false);
                        view.findViewById(R.id.ivDisconnected).setVisibility(View.VISIBLE);
                    }
                });
                break;
        }

    }

    /**
     * isGoLive stops a second gesture from opening LiveActivity until onResume clears it. Players
     * are released before leaving, and the single view gets the camera's channel and the
     * credentials in use.
     */
    private void goLive(PercentFrameLayout layRenderer) {
        if (isGoLive)
            return;

        isGoLive = true;
        releaseRTC();

        CameraInfo cameraInfo = (CameraInfo) layRenderer.getTag();

        Intent intent = new Intent(this, LiveActivity.class);

        intent.putExtra("DEVICE_ID", deviceId);
        intent.putExtra("CAMERA_NUM", cameraInfo.channelNum);
        intent.putExtra("RTSP_PLAY_ID", rtspId);
        intent.putExtra("RTSP_PLAY_PW", rtspPw);
        intent.putExtra("FROME_MULTI", true);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any password dialog so its window does not outlive the activity, then releases
        // players.
        if (inputPasswordDialog != null) {
            inputPasswordDialog.dismiss();
        }
        releaseRTC();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isGoLive = false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LOG.e(event.getKeyCode(), event.getAction());

        // Any back key event, press or release, finishes the screen; the event is still passed on.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        // Stores a thumbnail of each player's frame but keeps the players running; onStop releases
        // them.
        super.onPause();
        for (RTCPlayer rtcPlayer : players) {
            if (rtcPlayer != null) {
                saveThumnail(rtcPlayer, rtcPlayer.getRtcPlayerInfo().cameraId);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Coming back after onStop, the shown page's players are rebuilt, with a release and a
        // progress dialog.
        super.onRestart();

        if (vpLive != null) {
            startRTC(vpLive.getCurrentItem(), true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        releaseRTC();
    }

    /**
     * Disables capture on the UI thread until a player reports PLAYING again, then saves
     * thumbnails, disconnects every player and empties the list.
     */
    public void releaseRTC() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ibCapture != null) {
                    ibCapture.setEnabled(false);
                }
            }
        });

        saveThumnailAll();
        if (players != null) {
            players.clear();
        }
    }

    public void saveThumnailAll() {
        for (RTCPlayer rtcPlayer : players) {
            if (rtcPlayer != null) {
                saveThumnail(rtcPlayer, rtcPlayer.getRtcPlayerInfo().cameraId);
                rtcPlayer.disconnect();
            }
        }
    }

    /**
     * The channel number is the camera id with "ch" or "CH" removed, so "ch3" gives 3; any other
     * non-digit text makes Integer.valueOf throw NumberFormatException. A player with no frame
     * stores nothing.
     */
    public void saveThumnail(RTCPlayer rtcPlayer, String cameraId) {
        if (rtcPlayer != null) {
            Bitmap bitmap = rtcPlayer.getBitmap();
            if (bitmap != null) {
                int channel = Integer.valueOf(cameraId.replace("ch", "").replace("CH", ""));
                dbManager.setDevicesChannelThumbnail(deviceId, channel, bitmap);
            }
        }
    }

    @Override
    public void onRTCError(RTCError error, RTCPlayerInfo rtcPlayerInfo, String message) {
        // Errors are only logged; tiles change state only through onRTCStatusChanged.
        LOG.e("RTC Error", error.name());
    }

    /**
     * Maps each player status to its tile's spinner and reconnect button and counts the statuses
     * that end a tile's start toward checkLock. All of it runs through runOnUiThread because it
     * touches views.
     */
    @Override
    public void onRTCStatusChanged(final RTCPlayer rtcPlayer, final RTCStatus status, final String cameraId) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (status) {
                        // CONNECTING shows the tile's spinner; CONNECTED and SEND_STOP hide it.
                        case CONNECTING:
                            setLiveAndProgress(cameraId, false, true);
                            break;
                        case SEND_STOP:
                        case CONNECTED:
                            setLiveAndProgress(cameraId, false, false);
                            break;
                        // The first playing tile also re-enables capture, which releaseRTC and
                        // page changes turn off.
                        case PLAYING:
                            checkLock();
                            if (ibCapture != null && !ibCapture.isEnabled()) {
                                ibCapture.setEnabled(true);
                            }
                            setLiveAndProgress(cameraId, false, false);

                            break;
                        // Failed or lost streams still count as reported so the progress can
                        // close; the player is disconnected and the tile offers reconnect.
                        case FAIL:
                        case DISCONNECTED:
                        case RELAY_MAX:
                            checkLock();
                            if (rtcPlayer != null) {
                                rtcPlayer.disconnect();
                            }
                            setLiveAndProgress(cameraId, true, false);
                            break;
                        // Bad credentials: a new id for later players, the stored credentials are
                        // blanked, and the dialog opens only when none has been raised since the
                        // last start, so several tiles failing together ask once.
                        case UNAUTH:
                            tid = AppUtil.generatorTID();
                            stopProgress();

                            if (!isShowPassword) {
                                dbManager.setDeviceInfo(deviceId, "", "", false);
                                inputDevicePassword();
                            }
                            break;
                        case TURN_SERVER_FAIL:
                            getApplicationWisenet().doForceLogout(FORCELOGOUT);
                            break;
                        // A blocked account still counts as reported; the dialog's button backs
                        // out of the screen.
                        case ACCOUNT_BLOCK:
                            checkLock();
                            errorDialog = new CustomDialog(MultiLiveActivity.this, String.format(getResources().getString(R.string.error_device_account_lock), "30"), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBackPressed();
                                }
                            });
                            errorDialog.show();
                            showToast(String.format(getResources().getString(R.string.error_device_account_lock), "30"));
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bar state for the toggle in startAnimation; true means the bars are shown.
     */
    boolean isOut = false;
    /**
     * Set while a password dialog is up or pending; startRTC clears it once credentials are in
     * hand.
     */
    boolean isShowPassword = false;
    /**
     * Lets startRTC ask once for the password when stored credentials have auto-login off.
     */
    boolean isFirstCheckPassword = true;

    /**
     * Replaces any open password dialog with a new one. Confirm stores the typed password under
     * the user name admin with the present auto-login flag, mirrors it into deviceInfos in the
     * database's order and restarts the shown page; cancel closes the screen.
     */
    private void inputDevicePassword() {
        isShowPassword = true;
        if (inputPasswordDialog != null && inputPasswordDialog.isShowing()) {
            inputPasswordDialog.dismiss();
        }
        inputPasswordDialog = new CustomEditTextDialog(this, deviceInfo.nickName, R.string.input_device_password, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pw = inputPasswordDialog.getInputPassword();
                dbManager.setDeviceInfo(deviceInfo.id, "admin", pw, autoLogin);

                deviceInfos = new String[3];
                deviceInfos[0] = "admin";
                deviceInfos[1] = pw;
                deviceInfos[2] = String.valueOf(autoLogin);

                if (vpLive != null) {
                    startRTC(vpLive.getCurrentItem(), true);
                }
                inputPasswordDialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPasswordDialog.dismiss();
                finish();
            }
        }, true);
        inputPasswordDialog.setCheckAble(false, true);
        inputPasswordDialog.setPassword("", "Password");

        // Shown through the handler, after the current call has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                inputPasswordDialog.show();
            }
        });
    }

    /**
     * Returns the tile on the shown page whose player has cameraId, or null. It relies on
     * players.get(j) belonging to tile j, and every pager child needs the Integer tag from
     * instantiateItem or the unboxing fails.
     */
    private View getViewById(String cameraId) {
        int childCnt = vpLive.getChildCount();
        View view = null;
        for (int i = 0; i < childCnt; i++) {
            View chile = vpLive.getChildAt(i);

            int selected = (Integer) chile.getTag();
            if (vpLive.getCurrentItem() == selected) {
                if (chile != null) {
                    for (int j = 0, len = layoutType.getTotal(); j < len; j++) {
                        View childView = chile.findViewById(ids[j]);

                        if (j < players.size() && players.get(j).getRtcPlayerInfo().cameraId.equals(cameraId)) {
                            view = childView;
                            break;
                        }
                    }
                }
            }
        }
        return view;
    }

    /**
     * Linear search over the shown page's players; null when none has that camera id.
     */
    private RTCPlayer getRTCPlayerById(String cameraId) {
        for (RTCPlayer rtcPlayer : players) {
            if (rtcPlayer.getRtcPlayerInfo().cameraId.equals(cameraId)) {
                return rtcPlayer;
            }
        }
        return null;
    }

    /**
     * Updates the one tile on the shown page whose player has cameraId: the reconnect button shows
     * when isDiconnected and the spinner when isShow. Tiles at or past players.size() are skipped,
     * so a call for a camera whose player is gone changes nothing.
     */
    public void setLiveAndProgress(String cameraId, boolean isDiconnected, boolean isShow) {
        int childCnt = vpLive.getChildCount();

        for (int i = 0; i < childCnt; i++) {
            View chile = vpLive.getChildAt(i);

            int selected = (Integer) chile.getTag();
            if (vpLive.getCurrentItem() == selected) {
                if (chile != null && layoutType != null) {
                    for (int j = 0, len = layoutType.getTotal(); j < len; j++) {
                        View childView = chile.findViewById(ids[j]);

                        if (childView != null) {
                            Button btnReconnect = childView.findViewById(R.id.btnReconnect);
                            ProgressBar vProgress = childView.findViewById(R.id.vProgress);
                            if (j < players.size()) {
                                final RTCPlayer rtcPlayer = players.get(j);
                                if (rtcPlayer.getRtcPlayerInfo().cameraId.equals(cameraId)) {
                                    if (btnReconnect != null) {
                                        btnReconnect.setVisibility(isDiconnected ? View.VISIBLE : View.GONE);
                                        btnReconnect.setTag(rtcPlayer);
                                        // The listener is set again on each update and captures
                                        // this tile's player, so a reconnect always restarts the
                                        // player now behind the tile.
                                        btnReconnect.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        rtcPlayer.disconnect();
                                                        rtcPlayer.getRtcPlayerInfo().isSingle = true;
                                                        rtcPlayer.restart();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    if (vProgress != null) {
                                        vProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        int oldPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            LOG.e(position, players.size(), datas.size());
            caLive.selectDot(position);
            ibCapture.setEnabled(false);
            startRTC(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Once scrolling stops, page views go back to no layer type.
                case ViewPager.SCROLL_STATE_IDLE:
                    for (int i = 0, childCnt = vpLive.getChildCount(); i < childCnt; i++) {
                        View view = vpLive.getChildAt(i);
                        view.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                    break;
                // A drag or settle cancels the pending tap in the pager's touch listener.
                case ViewPager.SCROLL_STATE_DRAGGING:
                case ViewPager.SCROLL_STATE_SETTLING:
                    isTouch = false;
                    break;
            }
        }
    };
    private CustomDialog errorDialog;
    private CustomEditTextDialog inputPasswordDialog;
    /**
     * Auto-login flag last read in startRTC, saved again with a newly typed password.
     */
    boolean autoLogin;
    /**
     * Credentials as id, password and auto-login text, or null when none are stored.
     */
    String[] deviceInfos;
    DBManager dbManager;


    /**
     * True from a touch down on the pager to its release unless a scroll started in between.
     */
    boolean isTouch = false;

    @Override
    public void onRTCRealTimeInfo(RTCRealTimeInfo info, String cameraid) {

    }
}
