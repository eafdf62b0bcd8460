/*
 * Plays, one at a time, the search result videos passed in by intent, starting at the passed
 * index, with play/pause, previous/next, seeking, capture, download and delete controls. onCreate
 * reads the index and list, init wires the views and listeners, and setLayoutOrientation arranges
 * the constraint layout for the current orientation. startVideo asks DeviceManager for a storage
 * token for the current entry and hands the returned string to the player view's start. The player
 * reports back through onStateChange, onProgress and onBuffering, which update the seek bar and
 * post MSG codes through a weakly held handler. handleMessage then switches the play button's look
 * and shows or hides the overlay controls.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.model.SimpliSearchInfo;
import com.priveria.libs.hbird.io.CaptureManager;
import com.priveria.libs.hbird.io.DownloadManager;
import com.priveria.libs.hbird.io.DownloadType;
import com.priveria.libs.hbird.io.OnIOManagerListener;
import com.priveria.libs.hbird.util.DateUtil;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;
import com.priveria.libs.hbird.webrtc.PercentFrameLayout;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.RootActivity;
import com.priveria.wisenetlife.android.common.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 원클릭 검색 비디오 플레이어
 */
public class SearchPlayerActivity extends RootActivity implements View.OnClickListener, OnPlaybackListener, SeekBar.OnSeekBarChangeListener {

    /**
     * The default length, 30 seconds in milliseconds, is the seek range until the player reports
     * its own.
     */
    private final int DEFAULT_DURATION = 30 * 1000;

    private ConstraintLayout laySearchPlayer;

    private ImageButton ibScreenMode;
    private ImageButton ibScreenSize;

    /**
     * Player view whose state, position and bitmap drive the controls; the activity registers
     * itself as its playback listener in init.
     */
    private SearchPlayerView tvSearchPlayer;
    /**
     * Working copy of the root layout's constraints, edited on each orientation change and applied
     * back to laySearchPlayer.
     */
    private ConstraintSet clLayerSet;
    private PercentFrameLayout layRenderer;

    // control view
    private SeekBar sbProgress;
    private ConstraintLayout layPlaybackBGView;
    private Button btnPlaybackControllPrev;
    private Button btnPlaybackControllPlay;
    private Button btnPlaybackControllNext;
    private ConstraintLayout layTop;
    private ConstraintLayout layProgress;
    private ConstraintLayout layProgressTime;
    /**
     * Four time labels spread evenly under the seek bar, filled by setProgressTime from the first
     * (zero) to the last (full duration).
     */
    private TextView[] tvTimes = new TextView[4];

    // data
    private CustomDialog cDialog;

    private DeviceManager deviceAgent = DeviceManager.getInstance();

    /**
     * List of search results from the intent; every action reads the entry at playIndex, so it
     * must be present before init runs setControllerState.
     */
    protected ArrayList<SimpliSearchInfo> searchList;

    /**
     * Holds the last storage token string fetched for a download; playback uses its own local
     * copy.
     */
    private String currentPlaybackUrl = "";
    /**
     * Index into searchList of the video on screen, kept within 0 and size minus one by doPrev and
     * doNext.
     */
    private int playIndex = 0;
    /**
     * Set when the current gesture has a second finger or has moved too far, so that lifting the
     * finger does not count as a tap.
     */
    private boolean isMultiTouch = false;
    /**
     * Position of the first finger at ACTION_DOWN, used as the origin for the drag threshold.
     */
    private float pointX = 0;
    private float pointY = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_searchplayer);



        final Intent intent = getIntent ();
        // Falls back to the first entry when no index extra is given.
        playIndex = intent.getIntExtra ("SEARCH_INDEX", 0);
        searchList = intent.getParcelableArrayListExtra ("SEARCH_LIST");

        // init must run first because setLayoutOrientation edits clLayerSet and the views that
        // init looks up.
        init ();
        setLayoutOrientation ();
    }

    /**
     * Looks up every view, attaches the listeners, snapshots the layout constraints and sets the
     * initial button state and time labels.
     */
    private void init () {
        tvSearchPlayer = findViewById (R.id.tvSearchPlayer);
        tvSearchPlayer.setOnPlaybackListener (this);

        layRenderer = findViewById (R.id.layRenderer);

        clLayerSet = new ConstraintSet();

        layProgressTime = findViewById (R.id.layProgressTime);

        laySearchPlayer = findViewById(R.id.laySearchPlayer);
        // Cloning captures the constraints as inflated, so later connect and clear calls change
        // only the anchors named in setLayoutOrientation.
        clLayerSet.clone( laySearchPlayer );

        layRenderer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Masking strips the pointer index from the action so secondary finger events
                // match ACTION_POINTER_DOWN and ACTION_POINTER_UP.
                switch(event.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Each new gesture starts as a possible tap.
                        isMultiTouch = false;
                        pointX = event.getX(0);
                        pointY = event.getY(0);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultiTouch = true;
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // a drag beyond the threshold is not treated as a tap
                        if( !isMultiTouch )
                        {
                            // The threshold is 20 pixels on either axis; a finger going down at
                            // (100, 100) and moving to (125, 105) moves 25 on x, so the gesture is
                            // no longer a tap.
                            if( Math.abs((pointX-event.getX(0))) > 20 || Math.abs((pointY-event.getY(0))) > 20 )
                            {
                                isMultiTouch = true;

                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // A single-finger tap toggles the overlay, hiding it when it is shown and
                        // showing it when it is hidden.
                        if( !isMultiTouch )
                        {
                            sendHandler( isVisibleUI()? MSG.INVISIBLE_UI : MSG.VISIBLE_UI );
                        }
                        break;
                }

                // Returning true for every action keeps this listener receiving the rest of the
                // gesture after ACTION_DOWN.
                return true;
            }
        });

        layTop = findViewById (R.id.layTop);
        layPlaybackBGView = findViewById (R.id.layPlaybackBGView);
        layProgress = findViewById (R.id.layProgress);

        btnPlaybackControllPrev = findViewById (R.id.btnPrev);
        btnPlaybackControllPlay = findViewById (R.id.btnPlay);
        btnPlaybackControllNext = findViewById (R.id.btnNext);

        btnPlaybackControllPrev.setOnClickListener (this);
        btnPlaybackControllPlay.setOnClickListener (this);
        btnPlaybackControllNext.setOnClickListener (this);

        tvTimes[0] = findViewById (R.id.tvTime0);
        tvTimes[1] = findViewById (R.id.tvTime1);
        tvTimes[2] = findViewById (R.id.tvTime2);
        tvTimes[3] = findViewById (R.id.tvTime3);

        layPlaybackBGView = findViewById (R.id.layPlaybackBGView);

        findViewById (R.id.ibBack).setOnClickListener (this);
        findViewById (R.id.ibCapture).setOnClickListener (this);
        findViewById (R.id.ibRecording).setOnClickListener (this);
        findViewById (R.id.ibDelete).setOnClickListener (this);

        ibScreenMode = (ImageButton) findViewById(R.id.ibScreenMode);
        ibScreenSize = (ImageButton) findViewById(R.id.ibScreenSize);
        ibScreenMode.setOnClickListener(this);
        ibScreenSize.setOnClickListener(this);

        sbProgress = findViewById (R.id.sbProgress);
        sbProgress.setOnSeekBarChangeListener (this);

        // Enables previous and next for the starting index and labels the times for the 30-second
        // default range until the player reports its own length.
        setControllerState ();
        setProgressTime (DEFAULT_DURATION);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId ()) {
            case R.id.ibBack:
                finish ();
                break;
            case R.id.ibCapture:
                captureView ();
                break;
            case R.id.ibRecording:
                doRecording ();
                break;
            case R.id.ibDelete:
                doDelete ();
                break;
            case R.id.btnPrev:
                doPrev ();
                break;
            case R.id.btnPlay:
                doPlay ();
                break;
            case R.id.btnNext:
                doNext ();
                break;
            case R.id.ibScreenMode:
                // Passes true when the screen is currently portrait, asking for landscape; from
                // landscape it asks for portrait.
                doRotateLandScape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                break;
            case R.id.ibScreenSize:
                doScreenSize();
                break;

        }
    }

    /**
     * The button's selected state is the single flag for stretch mode, and both the player view
     * and the renderer frame get the same value.
     */
    private void doScreenSize() {
        ibScreenSize.setSelected(!ibScreenSize.isSelected());
        tvSearchPlayer.setStrechMode(ibScreenSize.isSelected());
        layRenderer.setStretchMode(ibScreenSize.isSelected());
    }


    /**
     * Click handler offering the download and delete actions; it first cancels any pending hide of
     * the overlay so it stays up while the user acts.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick (View v) {

            int id = v.getId ();
            resHandler.removeMessages (MSG.INVISIBLE_UI);

            switch (id) {
                case R.id.ibRecording:

                    if (checkPermission ("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        final SimpliSearchInfo searchInfo = searchList.get (playIndex);
                        if (searchInfo != null) {
                            // The file name joins the device nickname, the camera nickname
                            // (channel numbers start at 1, so channel 1 is list index 0) and a
                            // generated mp4 file name.
                            final String path = String.format ("%s_%s_%s", deviceAgent.getDeviceInfo (searchInfo.deviceId).nickName, deviceAgent.getDeviceInfo (searchInfo.deviceId).cameraList.get (searchInfo.channelNum - 1).nickName, DateUtil.getFileName ("mp4"));

                            deviceAgent.getStoreageToken (searchInfo.deviceId, searchInfo.channelNum, searchInfo.videoTime, new OnDeviceManagerListener () {

                                @Override
                                public void onDeviceManagerListener (DeviceManager.DeviceManagerType type, boolean isSuccess, Object object) {
                                    if (isSuccess) {
                                        currentPlaybackUrl = "" + object;
                                        new DownloadManager (SearchPlayerActivity.this, BaseInfo.ICON_NOTI, DownloadType.MP4).execute (path, currentPlaybackUrl);
                                    }
                                }
                            });

                        }
                    }
                    break;
                case R.id.ibDelete:
                    cDialog = new CustomDialog (SearchPlayerActivity.this, R.string.playback_event_delete_desc, new View.OnClickListener () {

                        @Override
                        public void onClick (View v) {
                            tvSearchPlayer.stop();
                            deleteData (searchList.get (playIndex).evideoId);

                        }
                    }, new View.OnClickListener () {

                        @Override
                        public void onClick (View v) {
                            cDialog.dismiss ();
                        }
                    });
                    cDialog.show ();
                    break;
            }
        }
    };

    /**
     * Asks for confirmation; on confirm the player stops before the delete request goes out, and
     * on cancel the dialog is just dismissed.
     */
    private void doDelete() {
        cDialog = new CustomDialog (this, R.string.playback_event_delete_desc, new View.OnClickListener () {

            @Override
            public void onClick (View v) {
                tvSearchPlayer.stop();
                deleteData (searchList.get (playIndex).evideoId);

            }
        }, new View.OnClickListener () {

            @Override
            public void onClick (View v) {
                cDialog.dismiss ();
            }
        });
        cDialog.show ();

    }

    /**
     * Downloads the current video as an mp4 once storage write permission is granted, fetching a
     * fresh storage token and passing it with the file name to DownloadManager.
     */
    private void doRecording() {
        if (checkPermission ("android.permission.WRITE_EXTERNAL_STORAGE")) {
            final SimpliSearchInfo searchInfo = searchList.get (playIndex);
            if (searchInfo != null) {
                // Channel numbers start at 1, so the camera list is read at channelNum minus one.
                final String path = String.format ("%s_%s_%s", deviceAgent.getDeviceInfo (searchInfo.deviceId).nickName, deviceAgent.getDeviceInfo (searchInfo.deviceId).cameraList.get (searchInfo.channelNum - 1).nickName, DateUtil.getFileName ("mp4"));

                deviceAgent.getStoreageToken (searchInfo.deviceId, searchInfo.channelNum, searchInfo.videoTime, new OnDeviceManagerListener () {

                    @Override
                    public void onDeviceManagerListener (DeviceManager.DeviceManagerType type, boolean isSuccess, Object object) {
                        if (isSuccess) {
                            currentPlaybackUrl = "" + object;
                            new DownloadManager (SearchPlayerActivity.this, BaseInfo.ICON_NOTI, DownloadType.MP4).execute (path, currentPlaybackUrl);
                        }
                    }
                });

            }
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();
        if (tvSearchPlayer != null) {
            // resetForce is called first, before the state is read and acted on.
            tvSearchPlayer.resetForce ();

            switch (tvSearchPlayer.getPlaybackState ()) {
                case IDLE:
                    // Nothing has played yet, which on first launch is what starts the first
                    // video.
                    startVideo ();
                    break;
                case PREPARED:
                case STOP:
                    // A prepared or stopped player waits for the user, so the bar is cleared and
                    // the button shows play.
                    sendHandler (MSG.RESET_PROGRESS);
                    sendHandler (MSG.BUTTON_PLAY);
                    break;
                default:
                    break;
            }
            // The overlay is always shown on return so the user can see the controls.
            sendHandler (MSG.VISIBLE_UI);
        }
    }

    @Override
    protected void onPause () {
        super.onPause ();
        if (tvSearchPlayer != null) {
            switch (tvSearchPlayer.getPlaybackState ()) {
                case PLAY:
                case RESUME:
                    tvSearchPlayer.forcePause ();
                    break;
                case PAUSE:
                case COMPLETION:
                    break;
                default:
                    tvSearchPlayer.forceStop ();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        if (resHandler != null) {
            resHandler.removeCallbacksAndMessages (null);
        }
        if (tvSearchPlayer != null) {
            tvSearchPlayer.release ();
        }
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged (newConfig);
        setLayoutOrientation ();
    }

    /**
     * In landscape the control area is pinned to the whole parent and the progress bar to the
     * bottom, over a transparent time row with the stretch button shown. In portrait the controls
     * follow tempPlaybackBGView, the progress bar sits below them over a grey time row, and the
     * stretch button is gone.
     */
    private void setLayoutOrientation () {
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            clLayerSet.connect(R.id.layPlaybackBGView , ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
            clLayerSet.connect(R.id.layPlaybackBGView , ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            clLayerSet.connect(R.id.layProgress , ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            // Clearing the opposite anchor is needed because a view tied at both top and bottom
            // would be centred between them.
            clLayerSet.clear(R.id.layProgress , ConstraintSet.TOP);

            layProgressTime.setBackgroundColor( Color.TRANSPARENT );

            ibScreenMode.setSelected(false);
            ibScreenSize.setVisibility( View.VISIBLE );
        } else {

            clLayerSet.connect(R.id.layPlaybackBGView , ConstraintSet.TOP, R.id.tempPlaybackBGView, ConstraintSet.TOP);
            clLayerSet.connect(R.id.layPlaybackBGView , ConstraintSet.BOTTOM, R.id.tempPlaybackBGView, ConstraintSet.BOTTOM);
            clLayerSet.connect(R.id.layProgress , ConstraintSet.TOP, R.id.layPlaybackBGView, ConstraintSet.BOTTOM);
            clLayerSet.clear(R.id.layProgress , ConstraintSet.BOTTOM);

            layProgressTime.setBackgroundColor( getResources().getColor( R.color.colorCharcoalGrayDensity60 ));

            ibScreenMode.setSelected(true);
            ibScreenSize.setVisibility( View.GONE );
        }

        layRenderer.setOrientation( getResources().getConfiguration().orientation);
        layRenderer.setInit();

        // Applying the edited set only after all connects and clears changes the layout in one
        // pass.
        clLayerSet.applyTo(laySearchPlayer);

        tvSearchPlayer.requestLayout();
        laySearchPlayer.requestLayout();
    }

    /**
     * Stays at the first entry when already there, but still clears the bar and restarts the
     * current video.
     */
    private void doPrev () {
        if (playIndex > 0) {
            playIndex--;
        }
        sendHandler (MSG.RESET_PROGRESS);
        startVideo ();

    }

    /**
     * Chooses the action from the player's state: pause a running video, resume a paused one,
     * replay a finished one, and otherwise fetch and start the current entry.
     */
    private void doPlay () {
        switch (tvSearchPlayer.getPlaybackState ()) {
            case PLAY:
            case RESUME:
                tvSearchPlayer.pause ();
                break;
            case PAUSE:
                tvSearchPlayer.resume ();
                break;
            case COMPLETION:
                tvSearchPlayer.replay ();
                break;
            default:
                startVideo ();
                break;
        }
    }

    /**
     * Stays at the last entry when already there, but still restarts the current video.
     */
    private void doNext () {
        if (playIndex < searchList.size () - 1) {
            playIndex++;
        }
        sendHandler (MSG.RESET_PROGRESS);
        startVideo ();
    }

    /**
     * Previous is enabled only past the first entry and next only before the last; a one-entry
     * list disables both.
     */
    private void setControllerState () {
        btnPlaybackControllPrev.setEnabled (playIndex > 0);
        btnPlaybackControllNext.setEnabled (playIndex < searchList.size () - 1);
    }

    /**
     * Sets the seek range in milliseconds and writes evenly spaced second marks with integer
     * division; 30000 gives 30 seconds and labels 0, 10, 20 and 30, while 10000 gives 0, 3, 6 and
     * 10. A zero or negative duration is used as it stands rather than divided.
     */
    private void setProgressTime (int duration) {
        sbProgress.setMax (duration);
        final String format = getString (R.string.simplisearch_progress_time);
        int time = duration > 0 ? duration / 1000 : duration;
        int DIV = tvTimes.length - 1;
        int timeIndex = 0;
        for (TextView tvTime : tvTimes) {
            tvTime.setText (String.format (format, 0, time * timeIndex / DIV));
            timeIndex++;
        }
    }

    /**
     * Clears the bar, shows the progress indicator and refreshes previous and next before the
     * token request, since the reply comes later through the listener.
     */
    public void startVideo () {
        resetSeekbar ();
        startProgress ();
        setControllerState ();

        final SimpliSearchInfo searchInfo = searchList.get (playIndex);

        deviceAgent.getStoreageToken (searchInfo.deviceId, searchInfo.channelNum, searchInfo.videoTime, new OnDeviceManagerListener () {

            @Override
            public void onDeviceManagerListener (DeviceManager.DeviceManagerType type, boolean isSuccess, Object object) {
                if (isSuccess) {
                    String path = "" + object;
                    // A successful reply with an empty string counts as a playback failure and
                    // shows a dialog instead of starting the player.
                    if( StringUtil.isEmpty(path) )
                    {
                        showCustomDialog(R.string.playback_fail);
                    }
                    else {
                        tvSearchPlayer.start (path);
                    }
                }
                // The progress indicator is hidden after every reply, success or not.
                stopProgress ();
            }
        });
    }

    public void resetSeekbar () {
        sbProgress.setProgress (0);
        sbProgress.setSecondaryProgress (0);
    }

    /**
     * Saves the player's current frame as a png named like the download file, after storage
     * permission is granted.
     */
    public void captureView () {
        if (checkPermission ("android.permission.WRITE_EXTERNAL_STORAGE")) {
            final SimpliSearchInfo searchInfo = searchList.get (playIndex);

            final String path = String.format ("%s_%s_%s", deviceAgent.getDeviceInfo (searchInfo.deviceId).nickName, deviceAgent.getDeviceInfo (searchInfo.deviceId).cameraList.get (searchInfo.channelNum - 1).nickName, DateUtil.getFileName ("png"));
            // When the player has no frame, the failure dialog is shown and no save is attempted.
            Bitmap bitmap = tvSearchPlayer.getBitmap ();
            if (bitmap != null) {
                new CaptureManager (this, BaseInfo.ICON_NOTI, path, new OnIOManagerListener () {
                    @Override
                    public void resultIsSuccess(boolean isSuccess, int value) {
                        if (isSuccess) {
                            showToast(R.string.capture_saved);
                        }
                        else {
                            showCustomDialog(R.string.capture_fail);
                        }
                    }
                }).execute (bitmap);

            }
            else {
                showCustomDialog(R.string.capture_fail);
            }
        }
    }

    @Override
    public void onProgress (int progress) {
        sbProgress.setProgress (progress);
    }

    @Override
    public void onBuffering (int percent) {
        // The buffering percent is scaled onto the seek bar's current range, so 50 percent of a
        // 30-second range sets the secondary progress to 15000.
        sbProgress.setSecondaryProgress ((int) ((long) percent * sbProgress.getMax () / 100));

    }

    // handler message
    private enum MSG {
        NONE (-1),
        VISIBLE_UI (10),
        INVISIBLE_UI (11),
        BUTTON_PLAY (21),
        BUTTON_PAUSE (22),
        BUTTON_REPLAY (23),
        RESET_PROGRESS (30);

        int type;

        MSG (int type) {
            this.type = type;
        }

        public int getType () {
            return type;
        }

        public static MSG getEnum (int ts) {
            for (MSG mt : MSG.values ()) {
                if (mt.getType () == ts) {
                    return mt;
                }
            }
            return NONE;
        }
    }

    /**
     * Handler that holds the activity weakly, so queued messages do not keep it in memory;
     * messages that arrive after it has been collected are dropped.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<SearchPlayerActivity> mActivity;

        public MainHandler (SearchPlayerActivity activity) {
            mActivity = new WeakReference<SearchPlayerActivity> (activity);
        }

        @Override
        public void handleMessage (Message msg) {
            SearchPlayerActivity activity = mActivity.get ();
            if (activity != null) {
                activity.handleMessage (msg);
            }
        }

        public void sendEmptyMessage (MSG msgType) {
            super.sendEmptyMessage (msgType.getType ());
        }

        public void removeMessages (MSG msgType) {
            super.removeMessages (msgType.getType ());
        }
    }

    /**
     * Created with the field initializers, so it is bound to the looper of the thread that builds
     * the activity, and handleMessage runs there.
     */
    private final MainHandler resHandler = new MainHandler (this);

    /**
     * Posts the action as an empty message, so the UI change happens on a later loop pass and not
     * inside the caller.
     */
    public void sendHandler (MSG msgType) {
        if (resHandler != null) {
            resHandler.sendEmptyMessage (msgType);
        }
    }

    @Override
    public void onError (int what) {
        LOG.e ("onError",what);
    }

    @Override
    public void onStateChange (PlaybackState state) {
        switch (state) {
            case IDLE:
            case STOP:
            case RELEASE:
                sendHandler (MSG.BUTTON_PLAY);
                sbProgress.setProgress (0);
                break;
            case PREPARED:
                sbProgress.setProgress (0);
                break;
            case PLAY:
            case RESUME:
                sendHandler (MSG.BUTTON_PAUSE);
                // The player's reported length replaces the default range each time it plays or
                // resumes, resizing the bar and relabelling the times.
                setProgressTime (tvSearchPlayer.getMax ());
                break;
            case PAUSE:
                sendHandler (MSG.BUTTON_PLAY);
                break;
            case COMPLETION:
                sendHandler (MSG.VISIBLE_UI);
                sendHandler (MSG.BUTTON_REPLAY);
                sbProgress.setProgress (sbProgress.getMax ());
                break;
            default:
                break;
        }
    }

    /**
     * Asks the device to delete the single event video, then hides the progress indicator and
     * closes the activity whatever the result.
     */
    private void deleteData (long evideoId) {
        startProgress ();

        final SimpliSearchInfo searchInfo = searchList.get (playIndex);

        long[] evideoIds = {evideoId};

        deviceAgent.delEventVideoList (searchInfo.deviceId, evideoIds, new OnDeviceManagerListener () {

            @Override
            public void onDeviceManagerListener (DeviceManager.DeviceManagerType type, boolean isSuccess, Object object) {
                stopProgress ();
                finish ();
            }

        });
    }

    /**
     * Shows or hides the top bar, playback controls and progress area together, so they always
     * share one visibility.
     */
    public void toggleUI (boolean isShow) {
        int visibility = isShow ? View.VISIBLE : View.GONE;
        layTop.setVisibility (visibility);
        layPlaybackBGView.setVisibility (visibility);
        layProgress.setVisibility (visibility);
    }

    /**
     * The top bar stands for the whole overlay because toggleUI always sets the three areas
     * together.
     */
    public boolean isVisibleUI () {
        return layTop.getVisibility () == View.VISIBLE;
    }

    @Override
    public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            tvSearchPlayer.move (progress);
        }
    }

    @Override
    public void onStartTrackingTouch (SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch (SeekBar seekBar) {

    }

    /**
     * Runs queued UI actions on the handler's thread, changing visibility, the play button look or
     * the bar position.
     */
    public void handleMessage (Message msg) {
        MSG msgType = MSG.getEnum (msg.what);
        switch (msgType) {
            case VISIBLE_UI:
                toggleUI (true);
                break;
            case INVISIBLE_UI:
                toggleUI (false);
                break;
            case BUTTON_PLAY:
                btnPlaybackControllPlay.setBackgroundResource (R.drawable.selector_btn_play_searchplayer);
                btnPlaybackControllPlay.setSelected (false);
                break;
            case BUTTON_PAUSE:
                btnPlaybackControllPlay.setBackgroundResource (R.drawable.selector_btn_play_searchplayer);
                btnPlaybackControllPlay.setSelected (true);
                break;
            case BUTTON_REPLAY:
                // Replay uses its own drawable; the play and pause cases put the selector back and
                // show their look through the selected state.
                btnPlaybackControllPlay.setBackgroundResource (R.drawable.btn_replay_shadow_xl);
                break;
            case RESET_PROGRESS:
                sbProgress.setProgress (0);
                break;
            default:
                break;
        }
    }
}
