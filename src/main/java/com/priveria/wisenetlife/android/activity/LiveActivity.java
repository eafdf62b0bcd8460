/*
 * Shows one camera channel either as a live WebRTC stream or as recorded event playback, and
 * switches between the two on the same screen. Live video and device-stored playback both run
 * through one RTCPlayer drawn into surRenderer, while cloud clips play in PlaybackPlayerView from
 * a storage token. PLAYER_MODE says which path is active and isLiveUIMode says which controls are
 * shown. Mode changes are asynchronous chains: a stop command is sent with
 * onPlaybackManagerListener, and its result sends the next command. UI changes pass through
 * handler messages, and PlaybackUIController reports list events back through
 * onPlaybackEventListener and changePlaybackMode.
 */
package com.priveria.wisenetlife.android.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.OnDeviceManagerListener;
import com.priveria.libs.hbird.device.StateChannel;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.device.model.VideoInfo;
import com.priveria.libs.hbird.io.CaptureManager;
import com.priveria.libs.hbird.io.DownloadManager;
import com.priveria.libs.hbird.io.DownloadType;
import com.priveria.libs.hbird.io.NotificationAgent;
import com.priveria.libs.hbird.io.OnIOManagerListener;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.player.OnPlaybackManagerListener;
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
import com.priveria.libs.hbird.webrtc.io.OnRecodeListener;
import com.priveria.libs.hbird.widget.WebRTCSurfaceView;
import com.priveria.wisenetlife.android.R;
import com.priveria.wisenetlife.android.activity.playback.PlaybackPlayerView;
import com.priveria.wisenetlife.android.activity.playback.PlaybackUIController;
import com.priveria.wisenetlife.android.common.CustomDialog;
import com.priveria.wisenetlife.android.common.CustomEditTextDialog;
import com.priveria.wisenetlife.android.db.DBManager;
import com.priveria.wisenetlife.timeline.TimeLineData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class LiveActivity extends RootActivity implements OnRTCPlayer {

    /**
     * Launch flag from the PLAY_MODE intent extra (default true). onCreate copies it into
     * isActivtyTypeLive and isLiveUIMode, so false opens the screen with the playback panel laid
     * out.
     */
    private boolean PLAY_MODE = true;
    /**
     * Read from the DEVICE_OFFLINE intent extra in onCreate, defaulting to false.
     */
    private boolean DEVICE_OFFLINE = false;

    /**
     * Values of PLAYER_MODE, which decide the visible renderer and the command path the playback
     * controls use. Only setPlayerMode and setChangePlaybackMode assign PLAYER_MODE.
     */
    private static final int PLAYER_LIVE_MODE = 1;
    private static final int PLAYER_PLAYBACK_CLOUD_MODE = 2;
    private static final int PLAYER_PLAYBACK_DEVICE_MODE = 3;

    private int PLAYER_MODE = PLAYER_LIVE_MODE;

    /**
     * Current WebRTC session. It is replaced in setRTCPlayer and set to null when the connection
     * fails, disconnects or hits RELAY_MAX; after that the retry button or the event toggle builds
     * a new one.
     */
    private RTCPlayer rtcPlayer;
    /**
     * Connection settings handed to each new RTCPlayer: device and camera ids, RTSP credentials,
     * auto-login flag, server URL and recording path. They are filled in across onCreate,
     * inputDevicePassword and setRTCPlayer.
     */
    private RTCPlayerInfo rtcPlayerInfo;

    private final DeviceManager deviceAgent = DeviceManager.getInstance();
    private MqttManager mqttManager = MqttManager.getInstance();

    private DeviceInfo deviceInfo;
    private CameraInfo cameraInfo;

    private DBManager dbManager = DBManager.getInstance(this);

    private ConstraintLayout layLive;

    /**
     * Both renderers are added to layRenderer in preInit. setPlayerMode shows surRenderer for live
     * and device playback, and vvPlaybackPlayer for cloud clips. They are created once in onCreate
     * and re-parented after each configuration change.
     */
    private WebRTCSurfaceView surRenderer;
    private PlaybackPlayerView vvPlaybackPlayer;

    private PercentFrameLayout layRenderer;

    /**
     * Last frame grabbed in live mode. saveThumnail refreshes it only while PLAYER_MODE is live,
     * so a save made during playback stores the last live frame rather than a playback frame.
     */
    private Bitmap thumbnail;

    private ConstraintLayout layLiveTitle;
    private ConstraintLayout layLiveTitleNormal;
    private RelativeLayout layLiveTitleDelete;
    private RelativeLayout layLiveButtonUI;

    private ConstraintLayout layPlaybackView;

    private RelativeLayout layPlaybackList;

    private ImageButton ibLiveRecording;
    private ImageButton ibLiveCapture;

    private ConstraintLayout layLiveButton;
    private LinearLayout layPlaybackButton;

    private ImageButton ibScreenMode;
    private ImageButton ibScreenSize;

    private ImageButton ibPlaybackRecording;
    private ImageButton ibPlaybackCapture;
    private ImageButton ibPlaybackDelete;

    private TextView tvPlaybackDeleteMode;
    private Button btnPlaybackDeleteMode;

    private View viewLiveEvent;
    private View viewShowUI;
    private View viewPlaybackControllerGuide;

    /**
     * Tap detection for layRenderer. isMultiTouch marks a gesture as not a tap once a second
     * finger goes down, or once the first finger moves more than 20 px from pointX/pointY.
     */
    private boolean isMultiTouch = false;
    private float pointX = 0f;
    private float pointY = 0f;

    /**
     * showLiveUI is the current visibility of the overlay controls. isHoldShowUI, set by the
     * playback list, stops liveUIThread from hiding them. liveUIClickTime is the start of the
     * four-second hide countdown.
     */
    private boolean showLiveUI = true;
    private boolean isHoldShowUI = false;
    private long liveUIClickTime = 0L;

    /**
     * isActivtyTypeLive keeps the launch mode. isLiveUIMode flips each time the event toggle
     * switches between the live controls and the playback list.
     */
    private boolean isActivtyTypeLive = true;
    private boolean isLiveUIMode = true;

    /**
     * True while the live stream is the picture shown. startPlayback clears it and
     * setLivePlayer(true) sets it again.
     */
    private boolean isLivePlaying = true;

    /**
     * Set after a failed or dropped connection, so a later re-inflation keeps the retry button
     * visible and the live capture and record buttons disabled.
     */
    private boolean isLiveAgainButton = false;

    /**
     * isPlaybackPlaying tracks whether a playback clip is running and drives the playback capture
     * and record buttons. isRecording is true from the start of a recording until its end callback
     * or a stop tap.
     */
    private boolean isPlaybackPlaying = false;
    private boolean isRecording = false;

    /**
     * When true, the PLAYBACK_STOP result starts the selected device clip instead of only hiding
     * the progress. It is set when one device or cloud clip is replaced by a device clip.
     */
    private boolean isPlaybackStopToPlay = false;
    /**
     * Requests an event list reload once the current playback has stopped. setchangeType and
     * setClearCurrentTimelineData set it; setPlaybackStatusInUIThread or the PLAYBACK_STOP result
     * consumes it.
     */
    private boolean isRefreshEventList = false;
    /**
     * When true, device playback starts from useStartTime, which is built from the calendar passed
     * to startPlayback, instead of the event's own start time.
     */
    private boolean isUseStartTime = false;
    /**
     * True between PLAYBACK_PROGRESS_MODE and PLAYBACK_CONTROLLER_MODE. liveUIThread will not hide
     * the controls while it is set.
     */
    private boolean isPlaybackPlayLoading = false;

    /**
     * isDeleteMode swaps the normal title bar for the delete bar. isDeleteEnable comes from the
     * playback list and enables ibPlaybackDelete.
     */
    private boolean isDeleteMode = false;
    private boolean isDeleteEnable = false;

    /**
     * Enable states of the previous, play and next buttons as last reported by the playback list.
     * They are kept so setPlaybackUIMode can restore them on freshly inflated views.
     */
    private boolean isPlaybackNext = false;
    private boolean isPlaybackPlay = false;
    private boolean isPlaybackPrev = false;

    private CustomDialog errorDialog;

    private String useStartTime = "";

    /**
     * Permission retry state. Capture and record set checkPermission to their request before
     * checking storage permission, onRequestPermissionsResult sets isPermissionGranted, and
     * onResume then re-clicks the matching button once.
     */
    private boolean isPermissionGranted = false;
    private int checkPermission = PERMISSION_NONE;

    private static final int PERMISSION_NONE = -1;
    private static final int PERMISSION_CAPTURE = 0;
    private static final int PERMISSION_RECORD = 1;

    /**
     * Which kind of event list the playback panel shows. It starts as device for non-cloud cameras
     * and as cloud otherwise, and setchangeType switches it. Only the cloud list shows the delete
     * button.
     */
    private int playbackUIType = PLAYBACK_TYPE_CLOUD;

    private static final int PLAYBACK_TYPE_CLOUD = 0;
    private static final int PLAYBACK_TYPE_DEVICE = 1;

    /**
     * Playback state shown by the play button. It changes through setPlaybackStatus, which posts
     * the change to handler, except for the direct reset in onPlaybackClick.
     */
    private int playbackStatus = PLAYBACK_STATUS_STOP;

    public static final int PLAYBACK_STATUS_NONE = -1;
    public static final int PLAYBACK_STATUS_STOP = 0;
    public static final int PLAYBACK_STATUS_PLAY = 1;
    public static final int PLAYBACK_STATUS_PAUSE = 2;
    public static final int PLAYBACK_STATUS_REPLAY = 3;

    /**
     * Stored credentials for the device from DBManager. Index 0 is used as the RTSP id, 1 as the
     * password and 2 as the auto-login flag. The array may be null or shorter than three entries.
     */
    private String[] deviceInfos;

    private ConstraintLayout layLiveGuide;
    private ConstraintLayout layPlaybackGuideDevice;
    private ConstraintLayout layPlaybackGuideCloud;

    private boolean isGuideShow = false;

    /**
     * Playback list view. It is built once in onCreate, re-added to layPlaybackList on each
     * preInit, and reports back through onPlaybackEventListener and changePlaybackMode.
     */
    private PlaybackUIController fgPlayback;
    /**
     * Event currently selected for playback. It is null in live mode and after the list type or
     * the selection is cleared. Device commands, cloud downloads and the pause and resume commands
     * read its ids and times.
     */
    private TimeLineData curTimeLineData;
    private ArrayList<VideoInfo> videoList;

    private ConstraintLayout layPlaybackProgress;
    private ConstraintLayout layPlaybackController;
    private Button btnPlaybackControllPrev;
    private Button btnPlaybackControllPlay;
    private Button btnPlaybackControllNext;

    private Button btnLiveAgain;
    private TextView tvLivePlaybackMode;

    private TextView tvLiveText;
    private CustomEditTextDialog inputPasswordDialog;

    /**
     * Last known orientation. setPlaybackUIMode and onConfigurationChanged update it, and it is
     * used to place viewLiveEvent.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * True after a configuration change, so the playback branch of setLivePlaybackModeChange keeps
     * the current event list instead of reloading it. liveInit and the event toggle reset it.
     */
    private boolean isOrientationChange = false;

    /**
     * Stretch state kept across re-inflation. After rotation it is reapplied to both renderers and
     * to the new ibScreenSize.
     */
    private boolean isStrechMode = false;

    Handler stopHandler;

    /**
     * Shared click handler for most buttons of the live and playback bars, the guides and the
     * retry button.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ibLiveBack:
                    onBackPressed();
                    break;
                case R.id.ibScreenSize:
                    // The new state is the inverse of the button's selected flag. For example, an
                    // unselected button turns stretch on and becomes selected.
                    isStrechMode = !ibScreenSize.isSelected();
                    ibScreenSize.setSelected(isStrechMode);

                    vvPlaybackPlayer.setStrechMode(isStrechMode);
                    layRenderer.setStretchMode(isStrechMode);

                    break;
                case R.id.ibScreenMode:
                    // Requests the other orientation: from landscape it passes false, from
                    // portrait it passes true.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        doRotateLandScape(false);
                    } else {
                        doRotateLandScape(true);
                    }
                    break;
                case R.id.ibLiveCapture:
                case R.id.ibPlaybackCapture:

                    captureView();

                    break;
                case R.id.ibLiveRecording:
                case R.id.ibPlaybackRecording:

                    // Arms the permission retry first. If the storage check fails here, the click
                    // is replayed from onResume after the user grants the permission.
                    isPermissionGranted = false;
                    checkPermission = PERMISSION_RECORD;

                    if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        return;
                    }

                    // Cloud clips are not recorded from the stream. When an event is selected, the
                    // whole clip file is downloaded as MP4 with a storage token fetched for that
                    // event, and the recording UI is left untouched.
                    if(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                        if(curTimeLineData != null) {
                            deviceAgent.getStoreageToken(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), curTimeLineData.getStartTime(),new OnDeviceManagerListener() {
                                @Override
                                public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean s, Object o) {
                                    if(s) {
                                        String token = o+"";
                                        String fileName = curTimeLineData.getFileName();

                                        DownloadManager downloadManager = new DownloadManager(LiveActivity.this, BaseInfo.ICON_NOTI, DownloadType.MP4);
                                        downloadManager.execute(fileName, token);
                                    }
                                }
                            });
                        }

                        return;
                    }else if(PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE || PLAYER_MODE == PLAYER_LIVE_MODE) {
                        // Live and device playback record from the WebRTC stream. The player's
                        // record state decides whether this click starts a recording, stops one,
                        // or reports that nothing is playing.
                        if (rtcPlayer == null) return;

                        RTCPlayer.StatusRecord stat = rtcPlayer.getStatusRecord();

                        switch (stat) {
                            case NONE:
                                showCustomDialog(R.string.live_not_playing);
                                break;
                            case READY:

                                // Live mode blinks the button for the whole recording. Device
                                // playback instead disables the button until onRecodeEnd
                                // re-enables it.
                                isRecording = true;

                                if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                                    recordAnimation(v);
                                } else if(PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {
                                    v.setEnabled(!isRecording);
                                }

                                rtcPlayer.startRecord(new OnRecodeListener() {

                                    @Override
                                    public void onRecodeStart() {
                                    }

                                    @Override
                                    public void onRecodeEnd(boolean isSuccess, String output) {
                                        LOG.e("onRecodeEnd", isSuccess, output);

                                        // The end callback touches views, so the reset runs on the
                                        // UI thread.
                                        LiveActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                isRecording =false;

                                                NotificationAgent.sendNotificationRecording(DownloadType.MP4, LiveActivity.this, BaseInfo.ICON_NOTI, output, output, isSuccess);
                                                // Detaches the listener before clearing, so the fade
                                                // chain set up by recordAnimation cannot start
                                                // another fade once it is cleared.
                                                if (ibLiveRecording.getAnimation() != null) {
                                                    ibLiveRecording.getAnimation().setAnimationListener(null);
                                                    ibLiveRecording.clearAnimation();
                                                }
                                                ibLiveRecording.setImageResource(R.drawable.selector_btn_live_recording);

                                                // The playback record button is re-enabled only
                                                // while playback is still playing; otherwise it
                                                // stays off.
                                                if(playbackStatus == PLAYBACK_STATUS_PLAY) {
                                                    ibPlaybackRecording.setEnabled(!isRecording);
                                                } else {
                                                    ibPlaybackRecording.setEnabled(false);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onRecoding(int recodeElipsedTime, int windowSize) {

                                    }
                                });
                                break;
                            // Stops the recording and resets the clicked button at once.
                            // onRecodeEnd still fires later to send the notification and reset the
                            // live button.
                            case RECORDING:
                                rtcPlayer.stopRecord();
                                isRecording = false;

                                ImageButton imageButton = (ImageButton)v;
                                if (imageButton.getAnimation() != null)
                                    imageButton.getAnimation().setAnimationListener(null);
                                imageButton.clearAnimation();
                                imageButton.setImageResource(R.drawable.selector_btn_live_recording);

                                break;
                        }
                    }
                    break;
                // Shows the guide overlay that matches the current mode. Tapping any guide hides
                // it again in the case below.
                case R.id.ibPlayerInfo:
                    isGuideShow = true;
                    guideViewOnOff(isGuideShow);
                    break;
                case R.id.ibPlaybackDelete:


                    // Flips delete mode in both the playback list and the title bar so the two
                    // stay in step.
                    isDeleteMode = !isDeleteMode;

                    fgPlayback.setPlaybackDeleteMode(isDeleteMode);

                    setPlaybackDeleteMode(isDeleteMode);

                    break;
                case R.id.btnPlaybackDeleteMode:

                    // Asks the playback list to delete its selection. The list then calls
                    // startEventListDelete with the chosen ids.
                    fgPlayback.startPlaybackDelete();

                    break;
                case R.id.tvPlaybackDeleteMode:
                    isDeleteMode = false;

                    fgPlayback.setPlaybackDeleteMode(isDeleteMode);

                    setPlaybackDeleteMode(isDeleteMode);

                    break;
                case R.id.layLiveGuide:
                case R.id.layPlaybackGuideCloud:
                case R.id.layPlaybackGuideDevice:

                    isGuideShow = false;

                    guideViewOnOff(isGuideShow);

                    break;
                case R.id.btnLiveAgain:
                    // Retry after a failure: builds a fresh RTCPlayer and reconnects.
                    setRTCPlayer();

                    break;
                case R.id.viewShowUI:
                    showToast("Show UI Click");

                    break;
            }
        }
    };

    Runnable stopRunable = new Runnable() {
        @Override
        public void run() {
            stopProgress();
        }
    };

    /**
     * Reads the auto-login flag from the third stored field. Boolean.valueOf yields true only for
     * the text "true" in any letter case, so a null array, fewer than three fields or any other
     * text all give false.
     */
    private boolean getAutoLogin() {

        if(deviceInfos == null){
            return false;
        }

        if(deviceInfos.length > 2) {
            return Boolean.valueOf(deviceInfos[2]);
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Reads the target device and channel from the intent, using channel 1 when none is given,
        // along with the launch flags.
        String deviceId = getIntent().getStringExtra("DEVICE_ID");
        int channelNum = getIntent().getIntExtra("CAMERA_NUM",1);

        PLAY_MODE = getIntent().getBooleanExtra("PLAY_MODE", true);
        DEVICE_OFFLINE = getIntent().getBooleanExtra("DEVICE_OFFLINE", false);

        isActivtyTypeLive = PLAY_MODE;
        isLiveUIMode = isActivtyTypeLive;

        // Looks up the device and channel in DeviceManager. Without a channel there is nothing to
        // play, so the activity closes before any view is built.
        deviceInfo = DeviceManager.getInstance().getDeviceInfo(deviceId);
        cameraInfo = DeviceManager.getInstance().getCameraInfo(deviceId, channelNum);

        rtcPlayerInfo = new RTCPlayerInfo();

        if (cameraInfo == null) {
            LOG.e("cameraInfo is null", cameraInfo);
            this.finish();
            return;
        }

        dbManager = DBManager.getInstance(this);

        // The ids must be set before getDeviceInfo, which looks up the stored credentials by
        // device id.
        rtcPlayerInfo.deviceId = cameraInfo.deviceId;
        rtcPlayerInfo.cameraId = cameraInfo.mqttId;

        deviceInfos = dbManager.getDeviceInfo(rtcPlayerInfo.deviceId);
        rtcPlayerInfo.isAutoLogin = getAutoLogin();

        // Non-cloud cameras start on the device-stored event list; cloud cameras start on the
        // cloud list.
        playbackUIType = !cameraInfo.isCloudCamera ? PLAYBACK_TYPE_DEVICE : PLAYBACK_TYPE_CLOUD;

        // The renderers and the playback list are created before preInit, which adds them to the
        // inflated layout.
        surRenderer = new WebRTCSurfaceView(this);

        vvPlaybackPlayer = new PlaybackPlayerView(this);
        vvPlaybackPlayer.setPlaybackController(playbackController);

        curTimeLineData = null;

        fgPlayback = new PlaybackUIController(this, onPlaybackEventListener, changePlaybackMode, cameraInfo);

        preInit();

        setShowUI();

        // Starts the auto-hide countdown now. liveUIThread is a single Thread object, and a Java
        // thread can be started only once.
        liveUIClickTime = System.currentTimeMillis();
        liveUIThread.start();

        showUI(showLiveUI, false);

        // Keeps the display awake while this screen is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Opened from the multi-view screen: the credentials come with the intent and the stream
        // connects straight away, whatever the channel state.
        if (getIntent().getBooleanExtra("FROME_MULTI", false)) {

            rtcPlayerInfo.rtspId = getIntent().getStringExtra("RTSP_PLAY_ID");
            rtcPlayerInfo.rtspPw = getIntent().getStringExtra("RTSP_PLAY_PW");

            setRTCPlayer();
        } else {

            // Otherwise the stored credentials are used only when auto-login is set.
            if(deviceInfos != null) {
                int size = deviceInfos.length;

                if(rtcPlayerInfo.isAutoLogin) {

                    if (size > 0) {
                        rtcPlayerInfo.rtspId = deviceInfos[0];
                    }

                    if (size > 1) {
                        rtcPlayerInfo.rtspPw = deviceInfos[1];
                    }
                }
            }

            // Connects only when the channel is on. With auto-login it connects directly;
            // otherwise it asks for the password first. A channel that is off gets no connection
            // and no prompt.
            if(cameraInfo.state == StateChannel.ON) {
                if(rtcPlayerInfo.isAutoLogin) {
                    setRTCPlayer();
                } else {
                    inputDevicePassword();
                }
            }
        }
    }
    /**
     * Inflates the layout and binds every view. It runs from onCreate and again on each
     * configuration change, so it ends with setPlaybackUIMode to copy the saved state onto the new
     * views.
     */
    private void preInit() {

        setContentView(R.layout.activity_live);

        layLive = findViewById(R.id.layLive);

        layLiveTitle = findViewById(R.id.layLiveTitle);
        layLiveTitleNormal = findViewById(R.id.layLiveTitleNormal);

        layLiveTitleDelete = findViewById(R.id.layLiveTitleDelete);

        layLiveButtonUI = findViewById(R.id.layLiveButtonUI);

        layPlaybackView = findViewById(R.id.layPlaybackView);

        // One MATCH_PARENT params object is shared by both renderers and the playback list.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);

        surRenderer.setEnableHardwareScaler(true);

        layRenderer = findViewById(R.id.layRenderer);
        layRenderer.setDrawStats(BaseInfo.DISPLAY_FPS);
        layRenderer.addView(surRenderer,layoutParams);
        layRenderer.addView(vvPlaybackPlayer, layoutParams);

        // A tap toggles the overlay controls; a drag or multi-finger gesture does not. Example:
        // down at (100,100) and a move to (115,130) gives a vertical shift of 30, which is over
        // 20, so isMultiTouch is set and the UP is ignored. Returning true keeps the gesture's
        // later events coming here.
        layRenderer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_MASK removes the pointer index bits, so a second finger's POINTER_DOWN
                // matches its case.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        if(!isMultiTouch) {
                            showLiveUI = !showLiveUI;
                            showUI(showLiveUI, false);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        isMultiTouch = false;
                        pointX = event.getX(0);
                        pointY = event.getY(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if(!isMultiTouch) {
                            if (Math.abs(pointX - event.getX(0)) > 20f ||
                                    Math.abs(pointY - event.getY(0)) > 20f) {
                                isMultiTouch = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        isMultiTouch = true;
                        break;
                }
                return true;
            }
        });



        layPlaybackList = findViewById(R.id.layPlaybackList);
        // The playback list starts hidden; setLivePlaybackModeChange shows it in playback mode.
        layPlaybackList.addView(fgPlayback, layoutParams);
        layPlaybackList.setVisibility(View.GONE);

        ibLiveRecording = findViewById(R.id.ibLiveRecording);
        ibLiveCapture = findViewById(R.id.ibLiveCapture);


        viewShowUI = findViewById(R.id.viewShowUI);
        viewShowUI.setOnTouchListener(onShowUITouch);

        viewLiveEvent = findViewById(R.id.viewLiveEvent);
        // The live/event toggle has its own listener because a tap may reconnect instead of
        // switching modes.
        viewLiveEvent.setOnClickListener(onPlaybackClick);

        tvLivePlaybackMode = findViewById(R.id.tvLivePlaybackMode);
        tvLiveText = findViewById(R.id.tvLiveText);

        btnLiveAgain = findViewById(R.id.btnLiveAgain);
        btnLiveAgain.setOnClickListener(onClickListener);

        layLiveButton = findViewById(R.id.layLiveButton);
        layPlaybackButton = findViewById(R.id.layPlaybackButton);

        ibScreenMode = findViewById(R.id.ibScreenMode);
        ibScreenMode.setOnClickListener(onClickListener);

        ibScreenSize = findViewById(R.id.ibScreenSize);
        ibScreenSize.setOnClickListener(onClickListener);

        ibPlaybackRecording = findViewById(R.id.ibPlaybackRecording);
        ibPlaybackRecording.setOnClickListener(onClickListener);

        ibPlaybackCapture = findViewById(R.id.ibPlaybackCapture);
        ibPlaybackCapture.setOnClickListener(onClickListener);

        ibPlaybackDelete = findViewById(R.id.ibPlaybackDelete);
        ibPlaybackDelete.setOnClickListener(onClickListener);

        tvPlaybackDeleteMode = findViewById(R.id.tvPlaybackDeleteMode);
        tvPlaybackDeleteMode.setOnClickListener(onClickListener);

        btnPlaybackDeleteMode = findViewById(R.id.btnPlaybackDeleteMode);
        btnPlaybackDeleteMode.setOnClickListener(onClickListener);

        layLiveGuide = findViewById(R.id.layLiveGuide);
        layLiveGuide.setOnClickListener(onClickListener);

        layPlaybackGuideDevice = findViewById(R.id.layPlaybackGuideDevice);
        layPlaybackGuideDevice.setOnClickListener(onClickListener);

        layPlaybackGuideCloud = findViewById(R.id.layPlaybackGuideCloud);
        layPlaybackGuideCloud.setOnClickListener(onClickListener);

        layPlaybackController = findViewById(R.id.layPlaybackController);
        layPlaybackProgress = findViewById(R.id.layPlaybackProgress);

        btnPlaybackControllPrev = findViewById(R.id.btnPlaybackControllPrev);
        // Prev, play and next go to playbackControllerClick, which forwards them to the playback
        // list or to playbackControll.
        btnPlaybackControllPrev.setOnClickListener(playbackControllerClick);

        btnPlaybackControllPlay = findViewById(R.id.btnPlaybackControllPlay);
        btnPlaybackControllPlay.setOnClickListener(playbackControllerClick);

        btnPlaybackControllNext = findViewById(R.id.btnPlaybackControllNext);
        btnPlaybackControllNext.setOnClickListener(playbackControllerClick);

        findViewById(R.id.ibLiveBack).setOnClickListener(onClickListener);
        findViewById(R.id.ibPlayerInfo).setOnClickListener(onClickListener);
        findViewById(R.id.ibLiveRecording).setOnClickListener(onClickListener);
        findViewById(R.id.ibLiveCapture).setOnClickListener(onClickListener);

        // Must come last, since it writes to the views bound above.
        setPlaybackUIMode();
    }

    HandlerThread handlerThread = new HandlerThread(LiveActivity.this.getClass().getSimpleName());

    /**
     * Reapplies the saved flags to freshly inflated views. It first lays out live or playback
     * through setLivePlaybackModeChange, then overrides the capture, record and delete buttons
     * from the current playback state.
     */
    private void setPlaybackUIMode() {

        if (rtcPlayer != null) {
            // The first argument is true only in live UI for cloud cameras. The second is whether
            // live or a playback is playing.
            rtcPlayer.setVisibleIcon(isLiveUIMode && cameraInfo.isCloudCamera, isLivePlaying || playbackStatus == PLAYBACK_STATUS_PLAY);
        }

        btnLiveAgain.setVisibility(isLiveAgainButton ? View.VISIBLE : View.GONE);

        ibLiveCapture.setEnabled(!isLiveAgainButton);
        ibLiveRecording.setEnabled(!isLiveAgainButton);

        // A channel that is off cannot switch to events.
        if(cameraInfo.state == StateChannel.OFF) {
            viewLiveEvent.setEnabled(false);
        }

        orientation  = getResources().getConfiguration().orientation;

        setLivePlaybackModeChange(isLiveUIMode, orientation, isOrientationChange);

        btnPlaybackControllPrev.setEnabled(isPlaybackPrev);
        btnPlaybackControllPlay.setEnabled(isPlaybackPlay);
        btnPlaybackControllNext.setEnabled(isPlaybackNext);

        // The play button face follows playbackStatus: a pause image while playing, a play image
        // when paused or stopped, and a replay image when a clip has finished.
        if(playbackStatus == PLAYBACK_STATUS_PLAY){
            btnPlaybackControllPlay.setBackgroundResource(R.drawable.btn_pause_shadow_xl);
        } else if(playbackStatus == PLAYBACK_STATUS_PAUSE || playbackStatus == PLAYBACK_STATUS_STOP){
            btnPlaybackControllPlay.setBackgroundResource(R.drawable.selector_btn_play);
        } else if(playbackStatus == PLAYBACK_STATUS_REPLAY){
            btnPlaybackControllPlay.setBackgroundResource(R.drawable.btn_replay_shadow_xl);
        }

        // An ongoing live recording restarts the blink on the new button, which lost the old
        // animation. Otherwise the playback buttons follow whether playback runs and, in cloud
        // mode, whether an event is selected.
        if (isLivePlaying && isRecording) {
            recordAnimation(ibLiveRecording);
        } else if(isPlaybackPlaying){
            ibPlaybackRecording.setEnabled(!isRecording);
            ibPlaybackCapture.setEnabled(true);
        } else if(!isPlaybackPlaying) {

            if (PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {
                ibPlaybackRecording.setEnabled(false);
                ibPlaybackCapture.setEnabled(false);
            } else if (PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                ibPlaybackRecording.setEnabled(curTimeLineData != null && !isRecording);
                ibPlaybackCapture.setEnabled(curTimeLineData != null);
            }
        }

        if(playbackUIType == PLAYBACK_TYPE_CLOUD) {
            ibPlaybackDelete.setVisibility(View.VISIBLE);
        } else if(playbackUIType == PLAYBACK_TYPE_DEVICE) {
            ibPlaybackDelete.setVisibility(View.GONE);
        }

        ibPlaybackDelete.setEnabled(isDeleteEnable);

        setPlaybackDeleteMode(isDeleteMode);
    }

    /**
     * Returns the screen to the live layout. It leaves delete mode, resets the playback list and
     * clears the rotation flag. setLivePlaybackModeChange then also switches the player back to
     * live.
     */
    public void liveInit() {

        isDeleteMode = false;
        fgPlayback.setInitialize();
        setPlaybackDeleteMode(isDeleteMode);

        isLiveUIMode = true;
        isOrientationChange = false;
        setLivePlaybackModeChange(isLiveUIMode, getResources().getConfiguration().orientation, isOrientationChange);
    }

    /**
     * Rebuilds the layout for the new orientation while keeping the same renderers, playback list
     * and RTCPlayer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // The reused views still sit in the old layout. Android refuses to add a view that already
        // has a parent, so they are detached before preInit adds them again.
        layRenderer.removeAllViews();
        layPlaybackList.removeAllViews();

        orientation = newConfig.orientation;
        // Marks the rebuild as a rotation so the playback list is not reloaded.
        isOrientationChange = true;

        preInit();

        showUI(showLiveUI, true);

        if (rtcPlayer != null) {
            // Moves the running player into the new layRenderer and reapplies the orientation and
            // stretch mode there.
            rtcPlayer.changeParent(layRenderer);
            layRenderer.setOrientation(orientation);
            ibScreenSize.setSelected(isStrechMode);

            vvPlaybackPlayer.setStrechMode(isStrechMode);
            layRenderer.setStretchMode(isStrechMode);

            layRenderer.setInit();


        }

        // Keeps an open guide open across rotation, now shown on the new views.
        guideViewOnOff(isGuideShow);
    }

    /**
     * Blinks the record button. A 1000 ms fade-out and a 1000 ms fade-in start each other when
     * they end, giving a 2 s cycle that runs until the recording end clears the animation and its
     * listener.
     */
    private void recordAnimation(final View view) {
        Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);


        final Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);


        final ImageButton imageButton = (ImageButton) view;
        // Shows the recording icon for as long as the blink runs.
        imageButton.setImageResource(R.drawable.icn_phone_rec_white_on_md);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(1000);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageButton.startAnimation(fadeOut);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(1000);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {


            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageButton.startAnimation(fadeIn);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Starts with the fade-out, so the icon dims first.
        imageButton.startAnimation(fadeOut);
    }

    /**
     * Shows at most one guide: the live guide in live UI, otherwise the cloud or device playback
     * guide. false hides all three.
     */
    private void guideViewOnOff(boolean isOn) {
        if(isOn) {

            if(isLiveUIMode) {
                layLiveGuide.setVisibility(View.VISIBLE);
                layPlaybackGuideDevice.setVisibility(View.GONE);
                layPlaybackGuideCloud.setVisibility(View.GONE);
            } else {
                if(playbackUIType == PLAYBACK_TYPE_CLOUD) {
                    layLiveGuide.setVisibility(View.GONE);
                    layPlaybackGuideDevice.setVisibility(View.GONE);
                    layPlaybackGuideCloud.setVisibility(View.VISIBLE);
                } else if(playbackUIType == PLAYBACK_TYPE_DEVICE) {
                    layLiveGuide.setVisibility(View.GONE);
                    layPlaybackGuideDevice.setVisibility(View.VISIBLE);
                    layPlaybackGuideCloud.setVisibility(View.GONE);
                }
            }

        } else {
            layLiveGuide.setVisibility(View.GONE);
            layPlaybackGuideDevice.setVisibility(View.GONE);
            layPlaybackGuideCloud.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the renderer for the orientation. In portrait, zero width and height let the
     * ConstraintLayout constraints set the size, below a margin of the title height. In landscape
     * it fills the parent.
     */
    private void setPlayerOrientationUI(int orien) {

        if(orien == Configuration.ORIENTATION_PORTRAIT) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layRenderer.getLayoutParams();

            params.width = 0;
            params.height = 0;
            params.topMargin= getResources().getDimensionPixelSize(R.dimen.titleHeight);

            layRenderer.setLayoutParams(params);

        } else if(orien == Configuration.ORIENTATION_LANDSCAPE) {

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layRenderer.getLayoutParams();

            params.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
            params.topToTop= ConstraintLayout.LayoutParams.PARENT_ID;
            params.topMargin= 0;

            layRenderer.setLayoutParams(params);
        }
    }

    /**
     * Starts a fresh live connection. It switches state to live, drops any retry button, fills in
     * the connection settings and replaces the current player. Results arrive through
     * onRTCStatusChanged.
     */
    private void setRTCPlayer() {

        setLivePlayer(true);

        isLiveAgainButton = false;

        btnLiveAgain.setVisibility(View.GONE);

        LOG.d("setRTCPlayer ");

        rtcPlayerInfo.uri = deviceInfo.wssUrl;

        rtcPlayerInfo.display_hud = BaseInfo.DISPLAY_FPS;

        if(layRenderer != null) {
            layRenderer.setDrawStats(BaseInfo.DISPLAY_FPS);
        }

        String folder = AppUtil.getRootFolder();
        // Recording output path under the app root folder, named from the device nickname and the
        // camera id.
        rtcPlayerInfo.save_remote_video_to_file = String.format("%s/%s_%s", folder, deviceInfo.nickName, rtcPlayerInfo.cameraId);

        rtcPlayerInfo.isMultiPlayback = false;

        // Only one session is kept, so the old one is disconnected before its replacement is
        // built.
        if(rtcPlayer != null) {
            rtcPlayer.disconnect();
        }

        rtcPlayer = new RTCPlayer(this, surRenderer, layRenderer,rtcPlayerInfo);
        rtcPlayer.setVisibleIcon(isLiveUIMode && cameraInfo.isCloudCamera, true);

        rtcPlayer.tid = AppUtil.generatorTID();

        // A failure to start is printed, and the activity then waits for status callbacks; no
        // retry is made here.
        try {
            rtcPlayer.startCall();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the device password in a dialog, first closing any dialog already shown. Confirm
     * stores a fixed id with the typed password and the current auto-login flag, then reconnects.
     * Cancel leaves the screen.
     */
    private void inputDevicePassword() {

        LOG.d("setRTCPlayer input password", rtcPlayerInfo);

        if(inputPasswordDialog != null) {
            if(inputPasswordDialog.isShowing()) {
                inputPasswordDialog.dismiss();
            }
        }

        inputPasswordDialog = new CustomEditTextDialog(this, deviceInfo.nickName, Integer.valueOf(R.string.input_device_password), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = inputPasswordDialog.getInputPassword();

                rtcPlayerInfo.rtspId = "admin";
                rtcPlayerInfo.rtspPw = password;

                dbManager.setDeviceInfo(deviceInfo.id, rtcPlayerInfo.rtspId, rtcPlayerInfo.rtspPw, rtcPlayerInfo.isAutoLogin);
                setRTCPlayer();
                inputPasswordDialog.dismiss();
            }
        },
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputPasswordDialog.dismiss();
                finish();
            }
        }, true);

        inputPasswordDialog.setCheckAble(false, true);
        inputPasswordDialog.setPassword("","Password");

        inputPasswordDialog.show();
    }

    /**
     * Replays a capture or record click that the storage permission blocked, once the permission
     * is granted. Example: capture is tapped, the permission dialog appears, the user grants it,
     * and on return the capture button of the current mode is clicked again. checkPermission is
     * reset first, and the replayed click arms it again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (checkPermission == PERMISSION_CAPTURE && isPermissionGranted) {
            checkPermission = PERMISSION_NONE;

            if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                ibLiveCapture.callOnClick();
            } else {
                ibPlaybackCapture.callOnClick();
            }

        } else if (checkPermission == PERMISSION_RECORD && isPermissionGranted) {
            checkPermission = PERMISSION_NONE;
            if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                ibLiveRecording.callOnClick();
            } else {
                ibPlaybackRecording.callOnClick();
            }

        }
    }

    /**
     * Saves the live thumbnail and stops cloud playback whenever the screen goes to the
     * background. The STOP status is applied through the handler.
     */
    @Override
    protected void onPause() {
        super.onPause();

        saveThumnail();

        if(vvPlaybackPlayer != null) {
            vvPlaybackPlayer.stopVideo();

            setPlaybackStatus(PLAYBACK_STATUS_STOP);
        }

    }

    /**
     * onStop released the connection, so returning reconnects and resets to the live layout when
     * the channel is on. Any pending password dialog is dismissed first.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if(cameraInfo.state == StateChannel.ON) {

            if (inputPasswordDialog != null) {
                inputPasswordDialog.dismiss();
            }

            setRTCPlayer();

            liveInit();
        }

        // No event stays selected after a restart.
        curTimeLineData = null;
    }

    /**
     * An ongoing recording is ended by clicking its own button, so the same stop and UI reset run
     * as for a user tap. The connection is then released and any pending permission retry is
     * dropped.
     */
    @Override
    protected void onStop() {

        if(isRecording) {
            if(isLiveUIMode) {
                ibLiveRecording.callOnClick();
            } else {
                ibPlaybackRecording.callOnClick();
            }
        }

        releaseRTC();

        checkPermission = PERMISSION_NONE;

        super.onStop();
    }

    @Override
    public void onBackPressed() {
        LOG.e();

        // Releases the stream before the default back handling closes the activity.
        releaseRTC();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (inputPasswordDialog != null) inputPasswordDialog.dismiss();

        releaseRTC();

        if (vvPlaybackPlayer != null) {
            vvPlaybackPlayer.releaseVideo();
        }
    }

    /**
     * Saves the thumbnail, then disconnects. When this is called on the UI thread, runOnUiThread
     * in saveThumnail runs at once, so the frame is taken before the disconnect.
     */
    public void releaseRTC() {

        if (rtcPlayer != null) {
            saveThumnail();
        }

        if (rtcPlayer != null) {
            rtcPlayer.disconnect();
        }
    }

    /**
     * Stores the channel thumbnail in the database from the UI thread and skips the work when
     * there is no player. Only live mode grabs a new frame.
     */
    public void saveThumnail() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if(rtcPlayer == null) return;

                if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                    thumbnail = rtcPlayer.getBitmap();
                }

                if (thumbnail != null) {

                    // The channel number is the camera id with "ch" or "CH" removed; for example
                    // "ch2" becomes 2. The id must reduce to an integer, or Integer.valueOf
                    // throws.
                    int channelNumber =Integer.valueOf(rtcPlayerInfo.cameraId.replace("ch", "").replace("CH", ""));

                    dbManager.setDevicesChannelThumbnail(rtcPlayerInfo.deviceId, channelNumber, thumbnail);
                }

                LOG.e("inserted thumnail Image");
            }
        });




    }

    /**
     * Reports the error name in the log and in a toast; no error triggers any other action.
     */
    @Override
    public void onRTCError(RTCError error, RTCPlayerInfo rtcPlayerInfo, String message) {
        LOG.e("RTC Error", error.name());

        showToast(error.name());

        switch (error) {
            default:
                break;
        }
    }

    /**
     * Shows the blocking progress dialog. Releasing the back key dismisses it and leaves the
     * screen.
     */
    private void showProgress() {
        startProgressBack(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dialog.dismiss();

                    finish();

                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Player status arrives here and is applied on the UI thread. Nothing is done once the
     * activity is finishing.
     */
    @Override
    public void onRTCStatusChanged(RTCPlayer player, RTCStatus status, String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFinishing()) return;

                LOG.e("onRTCStatusChanged", status.name());
                switch (status) {
                    case PLAYING:
                    case PLAYBACK_PLAYING:

                        // Playing: hide the window spinner and the playback progress, enable live
                        // capture and record, post PLAYBACK_CONTROLLER_MODE and mark the status
                        // PLAY.
                        handler.sendEmptyMessage(STOP_WINDOW_PROGRESS);

                        ibLiveCapture.setEnabled(true);
                        ibLiveRecording.setEnabled(true);
                        layPlaybackProgress.setVisibility(View.GONE);

                        handler.sendEmptyMessage(PLAYBACK_CONTROLLER_MODE);
                        setPlaybackStatus(PLAYBACK_STATUS_PLAY);

                        // The LIVE text appears when the playback panel is open but the picture is
                        // still the live stream.
                        if (!isLiveUIMode && PLAYER_MODE == PLAYER_LIVE_MODE) {
                            tvLiveText.setVisibility(View.VISIBLE);
                        } else {
                            tvLiveText.setVisibility(View.GONE);
                        }
                        break;
                    case CONNECTING:

                        // Connecting: the spinner goes on and the live buttons go off. During
                        // playback the controller also turns into its progress view.
                        handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);

                        ibLiveCapture.setEnabled(false);
                        ibLiveRecording.setEnabled(false);

                        if(!isLivePlaying) {
                            handler.sendEmptyMessage(PLAYBACK_PROGRESS_MODE);
                        }
                        break;
                    case FAIL:
                    case DISCONNECTED:
                    case RELAY_MAX:
                        // Connection lost: the player is discarded, the screen goes back to the
                        // live layout, and the retry button appears with live capture and record
                        // disabled.
                        showUI(true, false);
                        stopProgress();

                        if(rtcPlayer != null) {
                            rtcPlayer.disconnect();
                            rtcPlayer = null;
                        }

                        liveInit();

                        isLiveAgainButton = true;
                        btnLiveAgain.setVisibility(View.VISIBLE);

                        stopProgress();

                        ibLiveCapture.setEnabled(false);
                        ibLiveRecording.setEnabled(false);

                        break;
                    case ACCOUNT_BLOCK:
                        stopProgress();

                        // The literal "30" is inserted into the lock message. OK on the dialog
                        // leaves the screen.
                        String message  = String.format(getResources().getString(R.string.error_device_account_lock), "30");

                        errorDialog = new CustomDialog(LiveActivity.this, message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });

                        errorDialog.show();

                        break;
                    case UNAUTH:
                        // Wrong credentials: clear them in memory and in the database, turn
                        // auto-login off, and ask again.
                        stopProgress();

                        rtcPlayerInfo.rtspId = "";
                        rtcPlayerInfo.rtspPw = "";

                        dbManager.setDeviceInfo(rtcPlayerInfo.deviceId, "","",false);

                        inputDevicePassword();
                        break;
                    case TURN_SERVER_FAIL:
                        // A TURN server failure forces the user to log out.
                        getApplicationWisenet().doForceLogout(FORCELOGOUT);
                        break;
                }
            }
        });
    }

    @Override
    public void onRTCRealTimeInfo(RTCRealTimeInfo rtcRealTimeInfo, String message) {

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        releaseRTC();
    }

    /**
     * Dispatches the event as usual but always reports it as not consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        return false;
    }

    public void onClickQuality(View view) {
    }

    /**
     * Only request code 100 with its first result granted sets the flag; onResume then replays the
     * blocked click.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            isPermissionGranted = true;
        }
    }

    /**
     * Saves the current frame as a PNG. It uses the same permission retry as recording. The bitmap
     * comes from RTCPlayer in live and device playback, or from the video view in cloud playback;
     * a missing bitmap shows the failure dialog.
     */
    public void captureView() {

        isPermissionGranted = false;
        checkPermission = PERMISSION_CAPTURE;

        if(!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }

        synchronized (LiveActivity.this) {
            // The file name is the nickname, the camera id and DateUtil's PNG name, joined by
            // underscores.
            String fileName = String.format("%s_%s_%s", deviceInfo.nickName, rtcPlayerInfo.cameraId, DateUtil.getFileName("png"));
            Bitmap bitmap = null;

            if(PLAYER_MODE == PLAYER_LIVE_MODE || PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {
                if(rtcPlayer != null) {
                    bitmap = rtcPlayer.getBitmap();
                }

            } else if(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                bitmap = vvPlaybackPlayer.getBitmap();
            }

            if(bitmap != null) {
                CaptureManager captureManager = new CaptureManager(this, BaseInfo.ICON_NOTI, fileName, new OnIOManagerListener() {
                    @Override
                    public void resultIsSuccess(boolean isSuccess, int taskType) {
                        if(isSuccess) {
                            showToast(R.string.capture_saved);
                        } else {
                            showCustomDialog(R.string.capture_fail);
                        }
                    }
                });

                // CaptureManager does the saving. Its listener shows a toast on success or the
                // failure dialog otherwise.
                captureManager.execute(bitmap);
            } else {
                showCustomDialog(R.string.capture_fail);
            }
        }
    }

    /**
     * Lays out either the live controls or the playback panel. The live branch also clears the
     * selected event and switches the player back to live through setLivePlayer(true). The
     * playback branch places viewLiveEvent for the orientation and loads the event list unless
     * this is a rotation.
     */
    public void setLivePlaybackModeChange(boolean isLiveUI, int orientation, boolean isChangeOrientation) {

        if (cameraInfo.state == StateChannel.ON && rtcPlayer != null)
            rtcPlayer.getStatus();

        if (isLiveUI) {
            curTimeLineData = null;

            tvLivePlaybackMode.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.selector_btn_event_up), null, null, null);
            tvLivePlaybackMode.setText(R.string.event);

            layLiveButton.setVisibility(View.VISIBLE);
            layPlaybackButton.setVisibility(View.GONE);

            layPlaybackController.setVisibility(View.GONE);
            layPlaybackProgress.setVisibility(View.GONE);

            layPlaybackList.setVisibility(View.GONE);

            tvLiveText.setVisibility(View.GONE);

            // In live UI the event toggle sits at the bottom of its container.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLiveEvent.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            viewLiveEvent.setLayoutParams(params);

            setLivePlayer(true);

            if (rtcPlayer != null)
                rtcPlayer.setVisibleIcon(isLiveUIMode && cameraInfo.isCloudCamera, true);

        } else {

            tvLivePlaybackMode.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.selector_btn_event_down), null, null, null);
            tvLivePlaybackMode.setText(R.string.live);

            layLiveButton.setVisibility(View.GONE);
            layPlaybackButton.setVisibility(View.VISIBLE);

            // Playback capture needs a selected event. Record also stays enabled while a recording
            // runs, so that recording can be stopped.
            ibPlaybackCapture.setEnabled(curTimeLineData != null);
            ibPlaybackRecording.setEnabled(isRecording || curTimeLineData != null);

            layPlaybackList.setVisibility(View.VISIBLE);
            layPlaybackController.setVisibility((View.VISIBLE));

            if (!isLiveUI && PLAYER_MODE == PLAYER_LIVE_MODE) {
                tvLiveText.setVisibility(View.VISIBLE);
            } else {
                tvLiveText.setVisibility(View.GONE);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewLiveEvent.getLayoutParams();

            // Portrait puts the toggle at the top; landscape puts it just above the playback list.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                params.removeRule(RelativeLayout.ABOVE);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                params.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ABOVE, layPlaybackList.getId());
            }

            viewLiveEvent.setLayoutParams(params);

            fgPlayback.setConfigurationChanged(orientation);

            // A rotation keeps the loaded list; a real switch to playback reloads it for this
            // camera.
            if (!isChangeOrientation) {
                fgPlayback.setPlaybackEventList(cameraInfo);
            }

            // In playback UI the first argument is false. The second is true while live still
            // plays or for device playback.
            if (rtcPlayer != null)
                rtcPlayer.setVisibleIcon(false, isLivePlaying || playbackUIType == PLAYBACK_TYPE_DEVICE);
        }
    }

    /**
     * Switches the renderer and sends the stop command that ends the old stream; the result in
     * onPlaybackManagerListener then starts the new one. PLAYER_MODE is assigned only at the end
     * because the branches test the previous mode. Example: going from live to a device clip sends
     * sendLiveStop, and the LIVE_STOP result, now seeing device mode, sends sendPlaybackPlay.
     */
    public void setPlayerMode(int mode) {

        LOG.d(mode);

        if(mode == PLAYER_LIVE_MODE) {
            surRenderer.setVisibility(View.VISIBLE);
            vvPlaybackPlayer.setVisibility(View.GONE);
        } else if(mode == PLAYER_PLAYBACK_CLOUD_MODE) {
            surRenderer.setVisibility(View.GONE);
            vvPlaybackPlayer.setVisibility(View.VISIBLE);

            // Cloud clips play outside WebRTC, so leaving live only stops the live stream; the
            // LIVE_STOP result then sends nothing further in cloud mode.
            if(PLAYER_MODE == PLAYER_LIVE_MODE && rtcPlayer != null) {
                if(curTimeLineData != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendLiveStop(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), onPlaybackManagerListener);
                }
            }
        } else if(mode == PLAYER_PLAYBACK_DEVICE_MODE) {
            surRenderer.setVisibility(View.VISIBLE);
            vvPlaybackPlayer.setVisibility(View.GONE);

            if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                if(rtcPlayer != null) {
                    if(curTimeLineData != null) {
                        handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                        rtcPlayer.sendLiveStop(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), onPlaybackManagerListener);
                    }
                }
            } else {
                // Coming from another playback, the player is stopped first. Because
                // isPlaybackStopToPlay is set, the PLAYBACK_STOP result then starts the new clip.
                if (rtcPlayer != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendPlaybackStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                }

                isPlaybackStopToPlay = true;
            }
        }

        PLAYER_MODE = mode;

        // Playback modes reset the renderer layout.
        if(mode != PLAYER_LIVE_MODE) {
            layRenderer.setInit();
        }
    }

    /**
     * true returns to the live stream. Cloud playback stops locally and asks for live again;
     * device playback is stopped, and its PLAYBACK_STOP result, now seeing live mode, asks for
     * live. false stops the live stream.
     */
    public void setLivePlayer(boolean isLive) {

        LOG.d(isLive);

        if(isLive) {
            isLivePlaying = true;

            if(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                vvPlaybackPlayer.stopVideo();

                if(rtcPlayer != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendPlaybabckToLive(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                }

            } else if (PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {
                if (rtcPlayer != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendPlaybackStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                }
            }

            btnPlaybackControllPlay.setBackgroundResource(R.drawable.selector_btn_play);
            isPlaybackPlaying = false;

            setPlayerMode(PLAYER_LIVE_MODE);

        } else {
            if (rtcPlayer != null) {
                handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                rtcPlayer.sendLiveStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
            }
        }
    }

    /**
     * Posts the status change to handler instead of applying it, so it runs on the handler's
     * thread in order after earlier messages.
     */
    public void setPlaybackStatus(int status) {

        LOG.d(" setPlaybackStatusRequest Event List : " + status);

        Message msg = new Message();
        msg.what = PLATBACK_STATUS_CHANGE;
        msg.arg1 = status;

        handler.sendMessage(msg);
    }

    /**
     * Applies a playback status to the buttons and flags. For STOP or PAUSE it also stops the
     * matching player or triggers a pending list reload.
     */
    public void setPlaybackStatusInUIThread(int status) {

        LOG.d("Playback Status : " + status, PLAYER_MODE);

        playbackStatus = status;

        if (playbackStatus == PLAYBACK_STATUS_PLAY) {
            btnPlaybackControllPlay.setBackgroundResource(R.drawable.btn_pause_shadow_xl);

            ibPlaybackCapture.setEnabled(true);
            ibPlaybackRecording.setEnabled(!isRecording);

            isPlaybackPlaying = true;

        } else if (playbackStatus == PLAYBACK_STATUS_PAUSE || playbackStatus == PLAYBACK_STATUS_STOP) {
            // In live mode a stop or pause only hides the spinner, unless a list reload is
            // pending. Then a stop is sent to the device and its PLAYBACK_STOP result reloads the
            // list, or the list reloads at once when there is no player.
            if (PLAYER_MODE == PLAYER_LIVE_MODE && !isRefreshEventList) {
                handler.sendEmptyMessage(STOP_WINDOW_PROGRESS);
            }

            if (PLAYER_MODE == PLAYER_LIVE_MODE && isRefreshEventList) {
                if (rtcPlayer != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendPlaybackStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                } else {
                    fgPlayback.setPlaybackEventList();
                }
            }

            if (PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                vvPlaybackPlayer.stopVideo();

                if (isRefreshEventList) {
                    fgPlayback.setPlaybackEventList();
                    // XOR with true flips the flag; inside this branch it always goes from true to
                    // false.
                    isRefreshEventList ^= true;
                }
            }

            if (PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {

                // Device playback is stopped on the device only for STOP, not for PAUSE. Clearing
                // isPlaybackStopToPlay keeps the stop result from starting another clip.
                if (playbackStatus == PLAYBACK_STATUS_STOP && rtcPlayer != null) {
                    handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                    rtcPlayer.sendPlaybackStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                }

                ibPlaybackCapture.setEnabled(false);
                ibPlaybackRecording.setEnabled(false);

                isPlaybackStopToPlay = false;
            }

            btnPlaybackControllPlay.setBackgroundResource(R.drawable.selector_btn_play);
            isPlaybackPlaying = false;

        } else if (playbackStatus == PLAYBACK_STATUS_REPLAY) {

            btnPlaybackControllPlay.setBackgroundResource(R.drawable.btn_replay_shadow_xl);

            // After a clip ends, capture and record stay available only for cloud clips.
            ibPlaybackCapture.setEnabled(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE);
            ibPlaybackRecording.setEnabled(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE);

            isPlaybackPlaying = false;
        }
    }

    public void setPlaybackDeleteMode(boolean isDeleteMode) {

        if(isDeleteMode) {
            layLiveTitleNormal.setVisibility(View.GONE);
            layLiveTitleDelete.setVisibility(View.VISIBLE);
        } else {
            layLiveTitleNormal.setVisibility(View.VISIBLE);
            layLiveTitleDelete.setVisibility(View.GONE);
        }
    }

    /**
     * Decides what the play button does in each mode. In live mode it starts the first event of
     * the current list; otherwise it toggles pause and resume or replays. Device pause and resume
     * need curTimeLineData set by startPlayback, and the status changes without waiting for the
     * device's reply.
     */
    public void playbackControll() {
        if(PLAYER_MODE == PLAYER_LIVE_MODE) {

            switch (playbackUIType) {
                case PLAYBACK_TYPE_CLOUD:
                    fgPlayback.topEventPlayback();
                    break;
                case PLAYBACK_TYPE_DEVICE:
                    fgPlayback.deviceEventPlayback();
                    break;
            }

        } else if(PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {

            switch (playbackStatus) {
                case PLAYBACK_STATUS_STOP:
                    fgPlayback.deviceEventPlayback();
                    break;
                case PLAYBACK_STATUS_PLAY:
                    if(rtcPlayer != null) {
                        rtcPlayer.sendPlaybackPause(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), onPlaybackManagerListener);
                    }
                    setPlaybackStatus(PLAYBACK_STATUS_PAUSE);
                    break;
                case PLAYBACK_STATUS_PAUSE:
                    if (rtcPlayer != null) {
                        rtcPlayer.sendPlaybackResume(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), onPlaybackManagerListener);
                    }
                    setPlaybackStatus(PLAYBACK_STATUS_PLAY);
                    break;
                case PLAYBACK_STATUS_REPLAY:
                    fgPlayback.replayPlayback();
                    setPlaybackStatus(PLAYBACK_STATUS_PLAY);
                    break;
            }

        } else if(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
            switch (playbackStatus) {
                case PLAYBACK_STATUS_STOP:
                    fgPlayback.topEventPlayback();
                    break;
                case PLAYBACK_STATUS_PLAY:
                    // The video view receives 2 when leaving PLAY and 1 when leaving PAUSE.
                    vvPlaybackPlayer.playerControll(2);
                    setPlaybackStatus(PLAYBACK_STATUS_PAUSE);
                    break;
                case PLAYBACK_STATUS_PAUSE:
                    vvPlaybackPlayer.playerControll(1);
                    setPlaybackStatus(PLAYBACK_STATUS_PLAY);
                    break;
                case PLAYBACK_STATUS_REPLAY:
                    fgPlayback.replayPlayback();
                    setPlaybackStatus(PLAYBACK_STATUS_PLAY);
                    break;
            }
        }
    }

    /**
     * Event toggle. With no player, or one that has failed, disconnected or is only READY, a tap
     * reconnects instead of switching. Otherwise it flips between live and playback UI, except in
     * delete mode, and stops any running recording.
     */
    View.OnClickListener onPlaybackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();

            if(id == R.id.viewLiveEvent) {

                if(rtcPlayer != null) {
                    switch (rtcPlayer.getStatus()) {
                        case FAIL:
                        case DISCONNECTED:
                        case READY:
                            setRTCPlayer();
                            break;
                        default:
                            if(!isDeleteMode ) {
                                isLiveUIMode = !isLiveUIMode;

                                // Written directly rather than through setPlaybackStatus, so the
                                // status is already STOP when the layout changes below.
                                playbackStatus = PLAYBACK_STATUS_STOP;

                                if(rtcPlayer != null && rtcPlayer.getStatusRecord() == RTCPlayer.StatusRecord.RECORDING) {
                                    rtcPlayer.stopRecord();
                                }
                                v.setSelected(isLiveUIMode);

                                isOrientationChange = false;
                                setLivePlaybackModeChange(isLiveUIMode, orientation, isOrientationChange);
                            }
                            break;
                    }
                } else {
                    setRTCPlayer();
                }


            }
        }
    };

    /**
     * Prev and next are handled by the playback list; play depends on the current mode and status.
     */
    View.OnClickListener playbackControllerClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnPlaybackControllPrev:
                    fgPlayback.prevPlayback();

                    break;
                case R.id.btnPlaybackControllPlay:

                    playbackControll();

                    break;
                case R.id.btnPlaybackControllNext:
                    fgPlayback.nextPlayback();

                    break;
            }
        }
    };

    /**
     * Logs touches and returns false, so they still reach the views underneath.
     */
    View.OnTouchListener onShowUITouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LOG.d("Live Show UI Touch : "+event.getAction());
            return false;
        }
    };

    /**
     * Shows or hides the title, the button bar and the playback panel together.
     */
    private void showUI(boolean showUI, boolean isConfigChanged) {

        LOG.d("show UI : "+showUI);

        int visible;

        if(showUI) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }

        layLiveTitle.setVisibility(visible);
        layLiveButtonUI.setVisibility(visible);
        layPlaybackView.setVisibility(visible);
    }

    private void setShowUI() {
    }

    private boolean uiThread = true;

    // Hides the on-screen controls once four seconds have passed since liveUIClickTime.
    private Thread liveUIThread = new Thread() {
        @Override
        public void run() {
            super.run();

            // Polls every 100 ms, so the controls go away about 4.0 to 4.1 s after
            // liveUIClickTime. An interrupt only prints, and polling continues.
            while (System.currentTimeMillis() - liveUIClickTime <= 4000) {
                try {
                    sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Nothing is hidden while the playback list holds the controls, while they are already
            // hidden, or while playback is loading. The hide is posted because views may change
            // only on the UI thread. The thread ends after this single check.
            if(!isHoldShowUI) {
                if(showLiveUI) {
                    if(!isPlaybackPlayLoading) {
                        handler.sendEmptyMessage(HIDE_UI_CONTROLL);
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }
    };

    /**
     * Message codes for handler; each what value selects one UI step in handleMessage.
     */
    private static final int HIDE_UI_CONTROLL = 3;
    private static final int PLAYBACK_PROGRESS_MODE = 1;
    private static final int PLAYBACK_CONTROLLER_MODE = 2;
    private static final int STOP_WINDOW_PROGRESS = 7;
    private static final int LIVE_WINDOW_PROGRESS = 6;
    private static final int PLATBACK_STATUS_CHANGE = 5;
    private static final int PLAYBACK_DEVICE_END = 4;
    private static final int REFRESH_EVENT_LIST = 8;

    /**
     * Receives playback requests, progress requests and delete requests from the playback list.
     */
    PlaybackUIController.OnPlaybackEventListener onPlaybackEventListener = new PlaybackUIController.OnPlaybackEventListener() {
        @Override
        public void startPlayback(TimeLineData timeLineData) {
            startPlayback(timeLineData, null);
        }

        // Starts an event. It saves the live thumbnail if leaving live and records the event.
        // Device events then go through setPlayerMode; cloud events go through a storage token
        // that becomes the video path.
        @Override
        public void startPlayback(TimeLineData timeLineData, GregorianCalendar gregorianCalendar) {

            LOG.d("startplayback timelinedata : " +timeLineData, ", calendar : " +gregorianCalendar);

            if (isLivePlaying) {
                saveThumnail();
            }

            curTimeLineData = timeLineData;

            isLivePlaying = false;
            tvLiveText.setVisibility(View.GONE);

            if(rtcPlayer != null) {
                rtcPlayer.setVisibleIcon(false, timeLineData.isDeviceMode());
            }

            // A chosen moment overrides the event start. It is formatted as the date, a T and
            // HH:mm:ss; for example, a time of 14:05:09 ends the string with T14:05:09.
            if(gregorianCalendar != null) {
                Date selectTime = gregorianCalendar.getTime();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormate = new SimpleDateFormat("HH:mm:ss");

                useStartTime = dateFormat.format(selectTime)+"T"+timeFormate.format(selectTime);
                isUseStartTime = true;
            } else {
                isUseStartTime = false;
            }

            if(timeLineData.isDeviceMode()) {
                setPlayerMode(PLAYER_PLAYBACK_DEVICE_MODE);
            } else {
                deviceAgent.getStoreageToken(timeLineData.getDeviceId(), timeLineData.getSubDeviceId(), timeLineData.getStartTime(), new OnDeviceManagerListener() {
                    @Override
                    public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean s, Object o) {
                        // The mode switches to cloud only on success. An empty token or a failed
                        // request shows the playback failure dialog.
                        if(s){

                            setPlayerMode(PLAYER_PLAYBACK_CLOUD_MODE);

                            String token = o+"";

                            LOG.e(token, vvPlaybackPlayer.getVisibility() == View.VISIBLE? "VIS":"GONE");

                            if(StringUtil.isEmpty(token)) {
                                showCustomDialog(R.string.playback_fail);
                            } else {
                                vvPlaybackPlayer.setVideoPath(token);
                            }
                        } else {
                            handler.sendEmptyMessage(STOP_WINDOW_PROGRESS);
                            showCustomDialog(R.string.playback_fail);
                        }
                    }
                });
            }

            // Both progress states are posted at once for either path; the player's later status
            // or result messages clear them.
            handler.sendEmptyMessage(PLAYBACK_PROGRESS_MODE);
            handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
        }

        @Override
        public void startProgress() {
            LiveActivity.this.startProgress();
        }

        @Override
        public void stopProgress() {
            LiveActivity.this.stopProgress();
        }

        // Deletes the given events on the server. The list reloads only on success, and the
        // spinner stops either way.
        @Override
        public void startEventListDelete(long[] id) {

            LiveActivity.this.startProgress();
            deviceAgent.delEventVideoList(cameraInfo.deviceId, id, new OnDeviceManagerListener() {
                @Override
                public void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean isSuccess, Object result) {

                    if(isSuccess) {
                        fgPlayback.setPlaybackEventList();
                    }

                    LiveActivity.this.stopProgress();
                }
            });
        }

        @Override
        public void setDeleteMode(boolean deleteMode) {

        }
    };

    /**
     * Commands from the playback list that change the mode, list type, selection, UI hold and
     * controller buttons.
     */
    PlaybackUIController.ChangePlaybackMode changePlaybackMode = new PlaybackUIController.ChangePlaybackMode() {
        @Override
        public void progressing() {
            showLiveUI = true;
            showUI(showLiveUI, false);
        }

        // Switching between cloud and device events while something plays stops the current player
        // first, sets the new mode and marks STOP. The overlay is shown in all cases.
        @Override
        public void setChangePlaybackMode(boolean isDevice, boolean isLiveMode) {

            if(playbackStatus != PLAYBACK_STATUS_STOP) {

                if(PLAYER_MODE == PLAYER_PLAYBACK_CLOUD_MODE) {
                    vvPlaybackPlayer.stopVideo();
                }

                if(PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {

                    if(rtcPlayer != null) {
                        handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                        rtcPlayer.sendPlaybackStop(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                    }

                    isPlaybackStopToPlay = false;
                }

                PLAYER_MODE = isDevice ? PLAYER_PLAYBACK_DEVICE_MODE : PLAYER_PLAYBACK_CLOUD_MODE;

                setPlaybackStatus(PLAYBACK_STATUS_STOP);
            }

            showLiveUI = true;
            showUI(showLiveUI, false);
        }

        // Switches the list type. If a clip is playing, the reload waits for the stop through
        // isRefreshEventList; otherwise the list reloads at once. Capture and record are disabled
        // because no event is selected.
        @Override
        public void setchangeType(boolean isDevice) {

            handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);

            playbackUIType = isDevice ? PLAYBACK_TYPE_DEVICE : PLAYBACK_TYPE_CLOUD;

            curTimeLineData = null;

            if(isDevice) {

                ibPlaybackDelete.setVisibility(View.GONE);
                ibPlaybackDelete.setEnabled(false);

            } else {
                ibPlaybackDelete.setVisibility(View.VISIBLE);
                ibPlaybackDelete.setEnabled(true);
            }

            ibPlaybackCapture.setEnabled(false);
            ibPlaybackRecording.setEnabled(false);

            isPlaybackStopToPlay = false;

            if(playbackStatus == PLAYBACK_STATUS_PLAY) {
                isRefreshEventList = true;
                setPlaybackStatus(PLAYBACK_STATUS_STOP);
            } else {

                fgPlayback.setPlaybackEventList();

            }

            layPlaybackController.setVisibility(View.VISIBLE);
            btnPlaybackControllPlay.setBackgroundResource(R.drawable.selector_btn_play);

            layPlaybackProgress.setVisibility(View.GONE);
        }

        // Stores the flag so a later re-inflation keeps the delete button state.
        @Override
        public void setDeleteEnable(boolean isDeleteEnable) {
            LiveActivity.this.isDeleteEnable = isDeleteEnable;

            LOG.d("Playback Delete Button Enable : "+isDeleteEnable);

            ibPlaybackDelete.setEnabled(LiveActivity.this.isDeleteEnable);
        }

        @Override
        public void setShowUI() {
            showLiveUI = true;
            showUI(showLiveUI, false);
        }

        // Hold keeps the controls visible until release, because liveUIThread checks isHoldShowUI.
        @Override
        public void setHoldShowUI() {

            showLiveUI = true;
            isHoldShowUI = true;

            showUI(showLiveUI, false);
        }

        @Override
        public void setReleaseShowUI() {

            showLiveUI = true;
            isHoldShowUI = false;

            showUI(showLiveUI, false);
        }

        @Override
        public void setStopPlayback() {
            if(playbackStatus != PLAYBACK_STATUS_STOP) {
                setPlaybackStatus(PLAYBACK_STATUS_STOP);
            }
        }

        // Clears the selection and stops playback. isClear decides whether the stop ends with a
        // list reload.
        @Override
        public void setClearCurrentTimelineData(boolean isClear) {

            handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);

            curTimeLineData = null;

            ibPlaybackCapture.setEnabled(false);
            ibPlaybackRecording.setEnabled(false);

            isRefreshEventList = isClear;

            setPlaybackStatus(PLAYBACK_STATUS_STOP);
        }

        // The flags are stored as well, so setPlaybackUIMode can restore them after rotation.
        @Override
        public void setPlaybackController(boolean isPrev, boolean isPlay, boolean isNext) {

            LOG.d("Playback Controller State ", isPrev, isPlay, isNext);

            isPlaybackPrev = isPrev;
            isPlaybackPlay = isPlay;
            isPlaybackNext = isNext;

            btnPlaybackControllPrev.setEnabled(isPrev);
            btnPlaybackControllPlay.setEnabled(isPlay);
            btnPlaybackControllNext.setEnabled(isNext);
        }
    };

    /**
     * Callbacks from the cloud video view. Preparing shows the progress; prepared shows the
     * controller, hides the spinner and marks PLAY. Status changes go through setPlaybackStatus.
     */
    PlaybackPlayerView.PlaybackController playbackController = new PlaybackPlayerView.PlaybackController() {
        @Override
        public void startPrepare() {
            handler.sendEmptyMessage(PLAYBACK_PROGRESS_MODE);
        }

        @Override
        public void setStatus(int status) {
            setPlaybackStatus(status);
        }

        @Override
        public void next() {

        }

        @Override
        public void prev() {

        }

        @Override
        public void stopPrepare() {
            handler.sendEmptyMessage(PLAYBACK_CONTROLLER_MODE);
            handler.sendEmptyMessage(STOP_WINDOW_PROGRESS);

            setPlaybackStatus(PLAYBACK_STATUS_PLAY);

        }
    };

    /**
     * Toggles the overlay controls on each click.
     */
    PercentFrameLayout.OnClickListener onShowUIClick = new PercentFrameLayout.OnClickListener() {
        @Override
        public void onClick() {
            showLiveUI = !showLiveUI;
            showUI(showLiveUI, false);
        }
    };

    /**
     * Created with the default constructor, so it runs on the looper of the thread that builds the
     * activity. Status and progress changes posted from callbacks are applied here in posting
     * order.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LOG.d("Request Event List hander : "+msg.what);

            switch (msg.what) {
                // Loading: the spinner replaces the controller and auto-hide is blocked.
                case PLAYBACK_PROGRESS_MODE:
                    layPlaybackController.setVisibility(View.GONE);
                    layPlaybackProgress.setVisibility(View.VISIBLE);

                    isPlaybackPlaying = false;

                    isPlaybackPlayLoading = true;

                    break;
                case PLAYBACK_CONTROLLER_MODE:
                    // The controller appears only in playback UI; loading ends either way.
                    if(!isLiveUIMode) {
                        layPlaybackController.setVisibility(View.VISIBLE);
                        layPlaybackProgress.setVisibility(View.GONE);

                        isPlaybackPlaying = true;
                    }

                    isPlaybackPlayLoading = false;

                    break;
                case HIDE_UI_CONTROLL:
                    showLiveUI = false;
                    showUI(showLiveUI, false);
                    break;
                case PLAYBACK_DEVICE_END:
                    setPlaybackStatus(PLAYBACK_STATUS_REPLAY);
                    break;
                case PLATBACK_STATUS_CHANGE:
                    setPlaybackStatusInUIThread(msg.arg1);
                    break;
                case LIVE_WINDOW_PROGRESS:
                    showProgress();
                    break;
                case STOP_WINDOW_PROGRESS:
                    stopProgress();
                    break;
                // Reloads the event list behind a progress dialog.
                case REFRESH_EVENT_LIST:
                    showProgress();
                    fgPlayback.setPlaybackEventList();
                    break;
            }
        }
    };

    /**
     * Results of RTCPlayer playback commands. Stop results start the next step of a mode change:
     * back to live, the next device clip, or a list reload.
     */
    OnPlaybackManagerListener onPlaybackManagerListener = new OnPlaybackManagerListener() {
        @Override
        public void OnPlayerListner(RTCPlayer.PlaybackManagerType type, boolean isSuccess, Object o) {

            LOG.d("Request Event List result : "+type.name());

            switch (type) {
                case LIVE_CHANGE_CHANNEL:

                    stopProgress();

                    break;
                case PLAY_PLAYBACK:
                    // A device clip has started: the status becomes PLAY, the controller is shown
                    // unless playback was already running, and the spinner goes off.
                    setPlaybackStatus(PLAYBACK_STATUS_PLAY);

                    if (isPlaybackPlaying) {
                        handler.sendEmptyMessage(0);
                    } else {
                        handler.sendEmptyMessage(PLAYBACK_CONTROLLER_MODE);
                    }

                    stopProgress();
                    break;
                case PLAYBACK_REPLAY:
                    // The device clip reached its end, so the controller is shown with the replay
                    // state.
                    handler.sendEmptyMessage(PLAYBACK_CONTROLLER_MODE);
                    setPlaybackStatus(PLAYBACK_STATUS_REPLAY);
                    break;
                case PLAYBACK_STOP:

                    // A pending list reload takes priority over every other step and is consumed
                    // here.
                    if(isRefreshEventList) {
                        handler.sendEmptyMessage(REFRESH_EVENT_LIST);
                        isRefreshEventList = false;
                    } else {
                        // In live mode the stop leads back to the live stream. In playback it
                        // starts the selected clip only when isPlaybackStopToPlay is set;
                        // otherwise it just clears the spinner. Starting needs curTimeLineData.
                        if (PLAYER_MODE == PLAYER_LIVE_MODE) {
                            handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                            rtcPlayer.sendPlaybabckToLive(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                        } else {

                            if (isPlaybackStopToPlay) {
                                String startTime = isUseStartTime ? useStartTime : curTimeLineData.getStartTime();

                                handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                                rtcPlayer.sendPlaybackPlay(deviceInfo.id, cameraInfo.channelNum, startTime, curTimeLineData.getEndTime(), onPlaybackManagerListener);
                            } else {
                                handler.sendEmptyMessage(STOP_WINDOW_PROGRESS);
                            }
                        }
                    }
                    break;
                case LIVE_STOP:

                    // After live stops, live mode asks for live again and device mode plays the
                    // selected clip from useStartTime or from the clip's own start. Cloud mode
                    // does nothing here.
                    if(PLAYER_MODE == PLAYER_LIVE_MODE) {
                        handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                        rtcPlayer.sendPlaybabckToLive(deviceInfo.id, cameraInfo.channelNum, onPlaybackManagerListener);
                    } else if(PLAYER_MODE == PLAYER_PLAYBACK_DEVICE_MODE) {
                        String startTime = isUseStartTime ? useStartTime : curTimeLineData.getStartTime();

                        handler.sendEmptyMessage(LIVE_WINDOW_PROGRESS);
                        rtcPlayer.sendPlaybackPlay(curTimeLineData.getDeviceId(), curTimeLineData.getSubDeviceId(), startTime, curTimeLineData.getEndTime(), onPlaybackManagerListener);
                    }

                    break;
            }
        }
    };

    String[] testUrl = {"https://media.example/hbird-test/black.mp4",
            "https://media.example/hbird-test/black2.mp4",
            "https://media.example/hbird-test/slow.mp4",
            "https://media.example/hbird-test/slow2.mp4",
            "https://media.example/hbird-test/slow3.mp4"};

    int testNum = 0;
}
