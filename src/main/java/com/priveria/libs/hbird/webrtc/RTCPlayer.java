/*
 * Plays one camera's remote WebRTC stream into a SurfaceViewRenderer, while a SaveFileRenderer on
 * the same EglBase takes snapshots and recordings. The constructor builds the renderers and the
 * PeerConnectionClient. startCall then fills rtcMqttInfo from the signed-in user and rtcPlayerInfo
 * and asks the client to connect. All status changes go through setChangeStatus, which posts to a
 * main-looper handler, updates statePlay and notifies the activity, which must implement
 * OnRTCPlayer. A 20-second CountDownTimer started by startCall sets FAIL unless PLAYING comes
 * first. The send* methods issue live and playback commands through MqttManager, report to an
 * OnPlaybackManagerListener, and then set a status.
 */
package com.priveria.libs.hbird.webrtc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.auth.UserAgent;
import com.priveria.libs.hbird.auth.UserInfo;
import com.priveria.libs.hbird.device.DeviceManager;
import com.priveria.libs.hbird.device.model.CameraInfo;
import com.priveria.libs.hbird.device.model.DeviceInfo;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.MqttResult;
import com.priveria.libs.hbird.net.mqtt.OnMqttManagerListener;
import com.priveria.libs.hbird.net.mqtt.model.PlaybackModel;
import com.priveria.libs.hbird.net.mqtt.model.PlaybackReq;
import com.priveria.libs.hbird.player.OnPlaybackManagerListener;
import com.priveria.libs.hbird.util.AppUtil;
import com.priveria.libs.hbird.util.DateUtil;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.webrtc.io.OnRecodeListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;

public class RTCPlayer {
    /**
     * REMOTE_X, REMOTE_Y, REMOTE_WIDTH and REMOTE_HEIGHT are passed unchanged to
     * remoteRenderLayout.setPosition in updateVideoView, so the renderer always gets the rectangle
     * 0,0,100,100 in whatever units that method uses.
     */
    private static final int REMOTE_X = 0;
    private static final int REMOTE_Y = 0;
    private static final int REMOTE_WIDTH = 100;
    private static final int REMOTE_HEIGHT = 100;
    /**
     * Serves two purposes: the tick interval of the fail timer and the stats period when
     * display_hud is on. With FAIL_TIMEOUT 20000 that gives about 20 ticks before onFinish.
     */
    private static final int STAT_CALLBACK_PERIOD = 1000;


    /**
     * Created inside a runnable posted by startCounter and set to null by stopCounter, so null
     * means no timer has been created or it was stopped.
     */
    private CountDownTimer countDownTimer;
    /**
     * Milliseconds the connection may take before the timer's onFinish sets FAIL.
     */
    final int FAIL_TIMEOUT = 20000;
    /**
     * Main-looper handler created first in init. setChangeStatus, startCounter and peer connection
     * errors all post to it, so their work runs on the UI thread.
     */
    private Handler handler;

    /**
     * Set by doDisconnect so a second disconnect returns at once. Cleared again by startCall.
     * isClose reports it.
     */
    private boolean isDestroyCalled = false;
    private boolean isActivityRunning = false;
    private boolean iceConnected = false;
    private boolean isError = false;

    // 플레이어 상태
    private RTCStatus statePlay = RTCStatus.DISCONNECTED;

    // 플레이 오브젝트
    private EglBase rootEglBase;
    /**
     * The screen renderer is added first and videoFileRenderer second. The whole list goes to
     * createPeerConnection, so both renderers receive the remote frames.
     */
    private final List<VideoRenderer.Callbacks> remoteRenderers = new ArrayList<>();
    private PeerConnectionClient peerConnectionClient;

    private RendererCommon.ScalingType scalingType;
    /**
     * Must implement OnRTCPlayer, because init and restart cast it to that type and the cast
     * throws ClassCastException otherwise.
     */
    public Activity activity;
    private OnRTCPlayer onRTCPlayer;
    private RTCPlayerInfo rtcPlayerInfo;
    public String tid;
    private PercentFrameLayout remoteRenderLayout;
    private SurfaceViewRenderer remoteRenderScreen;
    /**
     * Source of getBitmap and of recordings. Its onReady callback is what moves the status to
     * PLAYING. Null after doDisconnect.
     */
    private SaveFileRenderer videoFileRenderer;
    /**
     * Matched with contains against the tid of the PlaybackModel returned by the playback status
     * request. For example, a tid ending in this text is reported as PLAYBACK_REPLAY instead of
     * PLAYBACK_STOP.
     */
    private final String FINIFHED = "Finifhed";

    /**
     * Latest stats handed to updateRTCStats; null until the first call.
     */
    RTCRealTimeInfo rtcRealTimeInfo;

    /**
     * NONE while ICE is not connected or after LIVE_STOP. READY once PLAYING is applied or a
     * recording ends. RECORDING between startRecord and the end callback or stopRecord.
     */
    public StatusRecord statusRecord = StatusRecord.NONE;

    public enum StatusRecord {
        READY, RECORDING, NONE
    }

    // RTCMQTTINFO 정보
    RTCMqttInfo rtcMqttInfo = new RTCMqttInfo();

    /**
     * First argument passed to OnPlaybackManagerListener.OnPlayerListner, telling the caller which
     * request a result belongs to.
     */
    public enum PlaybackManagerType {
        LIVE_CHANGE_STREAM, LIVE_CHANGE_CHANNEL, LIVE_STOP, PLAYBACK_STOP,
        PLAY_PLAYBACK, PLAYBACK_PAUSE, PLAYBACK_RESUME, PLAYBACK_REPLAY
    }

    /**
     * Both singletons are fetched once in the constructor and used by the send* methods.
     */
    final MqttManager mqttManager;
    final DeviceManager deviceManager;

    /**
     * The singletons are taken before init runs; init does all renderer and peer connection setup.
     */
    public RTCPlayer(Activity activity, SurfaceViewRenderer remoteRenderScreen, PercentFrameLayout remoteRenderLayout, RTCPlayerInfo rtcPlayerInfo) {
        this.mqttManager = MqttManager.getInstance();
        this.deviceManager = DeviceManager.getInstance();
        init(activity, remoteRenderScreen, remoteRenderLayout, rtcPlayerInfo);
    }

    /**
     * Errors of the peer connection go to the activity on the main thread; the other events are
     * not used.
     */
    private final PeerConnectionClient.PeerConnectionEvents peerConnectionEvents = new PeerConnectionClient.PeerConnectionEvents() {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
        }

        @Override
        public void onIceConnected() {
        }

        @Override
        public void onIceDisconnected() {
        }

        @Override
        public void onPeerConnectionClosed() {
        }

        @Override
        public void onPeerConnectionStatsReady(StatsReport[] reports) {
        }

        @Override
        public void onPeerConnectionError(final RTCError description, final String errorType) {
            // Posting to the main-looper handler makes onRTCError run on the UI thread, whatever
            // thread reports the error.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onRTCPlayer != null) {
                        onRTCPlayer.onRTCError(description, rtcPlayerInfo, errorType);
                    }
                }
            });
        }

        @Override
        public void onLocalDescription(SessionDescription sessionDescription) {
        }
    };

    /**
     * Can be called when no timer exists. Cancel exceptions are swallowed and the field is always
     * set to null. Called when the file renderer becomes ready, on the first rendered frame, and
     * on disconnect.
     */
    public void stopCounter() {
        LOG.e("stopCounter");
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        countDownTimer = null;
    }

    /**
     * The timer is constructed and started inside the posted runnable, so it lives on the main
     * looper regardless of the caller's thread.
     */
    public void startCounter() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(FAIL_TIMEOUT, STAT_CALLBACK_PERIOD) {

                    // Once per second this reads statePlay and cancels the timer if it is PLAYING.
                    // If PLAYING is applied 3 s after start, the next tick cancels it and onFinish
                    // never runs.
                    public void onTick(long millisUntilFinished) {
                        switch (statePlay) {
                            case PLAYING:
                                cancel();
                                break;
                        }
                    }

                    // Reached only if no tick saw PLAYING and nothing called stopCounter within
                    // 20000 ms.
                    public void onFinish() {
                        LOG.e("COUNTER send FAIL");
                        setChangeStatus(RTCStatus.FAIL);
                    }
                };
                try {
                    countDownTimer.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void init(Activity activity, SurfaceViewRenderer remoteRenderScreen, PercentFrameLayout remoteRenderLayout, RTCPlayerInfo rtcPlayerInfo) {
        // The handler must exist before setChangeStatus, which posts to it. READY is only applied
        // when the main looper runs that runnable, not during this call.
        handler = new Handler(Looper.getMainLooper());
        setChangeStatus(RTCStatus.READY);
        this.rtcPlayerInfo = rtcPlayerInfo;
        this.activity = activity;

        onRTCPlayer = (OnRTCPlayer) activity;

        setIceConnected(false);
        LOG.e("DEAD", "STEP-A-3");

        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        this.remoteRenderScreen = remoteRenderScreen;
        this.remoteRenderLayout = remoteRenderLayout;


        // 플레이
        remoteRenderScreen.setVisibility(View.VISIBLE);
        // parseColor throws IllegalArgumentException on an unparseable string. This colour stays
        // as the background until PLAYING sets it to transparent, and CONNECTING sets it again.
        remoteRenderScreen.setBackgroundColor(Color.parseColor(rtcPlayerInfo.backgroundColor));
        LOG.e("DEAD", "STEP-A-4");
        remoteRenderers.add(remoteRenderScreen);

        // Only when both sizes are zero is the real display size written back into rtcPlayerInfo.
        // For example, a 1080x2340 screen gives video_width 1080 and video_height 2340. Because
        // the object is modified in place, a later restart sees non-zero values and skips this.
        if (rtcPlayerInfo.video_width == 0 && rtcPlayerInfo.video_height == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            rtcPlayerInfo.video_width = displayMetrics.widthPixels;
            rtcPlayerInfo.video_height = displayMetrics.heightPixels;
        }

        LOG.e("DEAD", "STEP-A-5");

        // Create video renderers.
        rootEglBase = EglBase.create();

        String save_remote_video_to_file = rtcPlayerInfo.save_remote_video_to_file;
        try {
            // An IOException from the file renderer becomes a RuntimeException, so the constructor
            // fails rather than producing a player without it.
            videoFileRenderer = new SaveFileRenderer(remoteRenderScreen, save_remote_video_to_file, rtcPlayerInfo.save_remote_video_to_file_width, rtcPlayerInfo.save_remote_video_to_file_height, rootEglBase.getEglBaseContext(), rtcPlayerInfo.video_fps, new SaveFileRenderer.OnRendererState() {
                @Override
                public void onReady() {
                    // The file renderer's first ready frame is the signal used for PLAYING. It
                    // also stops the fail timer directly instead of waiting for the next tick.
                    LOG.e("renderFrame", "onReady", rtcPlayerInfo.cameraId);
                    setChangeStatus(RTCStatus.PLAYING);
                    stopCounter();
                }

                @Override
                public void onReset() {
                }
            });
            remoteRenderers.add(videoFileRenderer);
        } catch (IOException e) {
            throw new RuntimeException("Failed to open video file for output: " + save_remote_video_to_file, e);
        }
        // setRenderer needs rootEglBase, so it must follow EglBase.create. updateVideoView then
        // sizes and scales the initialised view.
        setRenderer();
        updateVideoView();

        // Create peer connection client.
        peerConnectionClient = new PeerConnectionClient();
        peerConnectionClient.setPeerConnectionEvents(peerConnectionEvents);
        // Stats events run only when the HUD is shown, once per STAT_CALLBACK_PERIOD (1000 ms).
        if (rtcPlayerInfo.display_hud) {
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        }
    }


    /**
     * Releases the view before init, so the same SurfaceViewRenderer can be initialised again with
     * a new EGL context on restart. Exceptions from release are printed and ignored.
     */
    public void setRenderer() {
        try {
            remoteRenderScreen.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        remoteRenderScreen.init(rootEglBase.getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                LOG.e("onFirstFrameRendered");
                // A first rendered frame ends the fail timer but does not change statePlay;
                // PLAYING comes only from the file renderer's onReady.
                stopCounter();
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

            }
        });

        remoteRenderScreen.setEnableHardwareScaler(true /* enabled */);
    }

    /**
     * Does nothing unless BaseInfo.DISPLAY_TIMES is set. It is called when PLAYING is applied, so
     * firstFrame is the time of that call. Connected time is now minus debugTimes.start: a start
     * at 2000 ms before now gives 2000 passed to DateUtil.getSecond.
     */
    public void showDebugTime() {
        if (BaseInfo.DISPLAY_TIMES) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PeerConnectionClient.DebugTimes debugTimes = peerConnectionClient.getDebugTimes();
                    StringBuffer stringBuffer = new StringBuffer()
                            .append("start ").append(DateUtil.getTime(debugTimes.start)).append("\n")
                            .append("offer ").append(DateUtil.getTime(debugTimes.offer)).append("\n")
                            .append("answerRev ").append(DateUtil.getTime(debugTimes.answerRev)).append("\n")
                            .append("checking ").append(DateUtil.getTime(debugTimes.checking)).append("\n")
                            .append("connect ").append(DateUtil.getTime(debugTimes.connect)).append("\n")
                            .append("firstFrame ").append(DateUtil.getTime(System.currentTimeMillis())).append("\n")
                            .append("connected Time ").append(DateUtil.getSecond(System.currentTimeMillis() - debugTimes.start)).append("\n");

                    AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
                    alertDialog.setTitle("Connection Info");
                    alertDialog.setMessage(stringBuffer.toString());
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
            });
        }
    }

    public void startCall() {
        // Reads statePlay directly; a PLAYING status still waiting in the handler queue is not
        // seen, so the call goes ahead.
        if (statePlay == RTCStatus.PLAYING) {
            return;
        }
        // The timer is started and the destroy flag reset before the user check. Without user info
        // nothing connects, the status stays CONNECTING, and the timer sets FAIL after 20 s.
        startCounter();
        isDestroyCalled = false;
        setChangeStatus(RTCStatus.CONNECTING);
        UserInfo userInfo = UserAgent.getInstance().getUserInfo();
        if (userInfo != null) {
            // rtcMqttInfo is a single reused object; each call overwrites every field from the
            // current user and rtcPlayerInfo before it is handed to the peer connection.
            rtcMqttInfo.rtcPlayer = this;
            rtcMqttInfo.context = activity;

            rtcMqttInfo.userId = userInfo.getId();
            rtcMqttInfo.userPw = userInfo.getAccessToken();
            rtcMqttInfo.count = rtcPlayerInfo.count;
            rtcMqttInfo.rtspId = rtcPlayerInfo.rtspId;
            rtcMqttInfo.rtspPw = rtcPlayerInfo.rtspPw;

            rtcMqttInfo.serverKeepAliveInterval = userInfo.getKeepaliveInterval();
            rtcMqttInfo.serverHost = rtcPlayerInfo.uri;

            rtcMqttInfo.deviceId = rtcPlayerInfo.deviceId;
            rtcMqttInfo.cameraId = rtcPlayerInfo.cameraId;
            rtcMqttInfo.isPlayback = rtcPlayerInfo.isPlayerback;
            rtcMqttInfo.starttime = rtcPlayerInfo.startTime;
            rtcMqttInfo.endtime = rtcPlayerInfo.endTime;
            rtcMqttInfo.isSingle = rtcPlayerInfo.isSingle;
            DeviceInfo deviceInfo = DeviceManager.getInstance().getDeviceInfo(rtcPlayerInfo.deviceId);


            // 멀티 일때만 모바일 프로필 스트림 사용
            if (rtcPlayerInfo.isMultiPlayback) {
                // In multi playback, mobileStream is used when the device has a mobile profile,
                // otherwise subStream. Single view always uses subStream.
                rtcMqttInfo.streamType = deviceInfo.isMobileProfile ? deviceInfo.mobileStream : deviceInfo.subStream;
            } else {
                rtcMqttInfo.streamType = deviceInfo.subStream;
            }

            if (peerConnectionClient != null) {
                // Skipped when doDisconnect has already set the client to null; after that only
                // restart creates a new client.
                peerConnectionClient.createPeerConnection(rtcMqttInfo, remoteRenderers, null);
            }
        }
    }

    /**
     * Rebuilds the EGL context and file renderer as init does, keeps or recreates the peer
     * connection client, and finishes with startCall. The old file renderer and EGL context are
     * released before new ones are made, because the view is re-initialised against the new
     * context.
     */
    public void restart() {
        if (videoFileRenderer != null) {
            videoFileRenderer.release();
            videoFileRenderer = null;
        }
        if (rootEglBase != null) {
            rootEglBase.release();
        }
        rootEglBase = EglBase.create();
        tid = AppUtil.generatorTID();
        setChangeStatus(RTCStatus.READY);
        // Set directly as well as through the posted setChangeStatus, so that startCall at the end
        // of this method does not see a stale PLAYING and return early.
        statePlay = RTCStatus.READY;
        onRTCPlayer = (OnRTCPlayer) activity;

        setIceConnected(false);
        LOG.e("DEAD", "STEP-A-3");

        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        // 플레이
        remoteRenderScreen.setVisibility(View.VISIBLE);
        remoteRenderScreen.setBackgroundColor(Color.parseColor(rtcPlayerInfo.backgroundColor));
        LOG.e("DEAD", "STEP-A-4");
        // Clearing drops the released file renderer, so createPeerConnection receives only the
        // screen and the newly created file renderer.
        remoteRenderers.clear();
        remoteRenderers.add(remoteRenderScreen);

        if (rtcPlayerInfo.video_width == 0 && rtcPlayerInfo.video_height == 0) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) activity.getApplication().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            rtcPlayerInfo.video_width = displayMetrics.widthPixels;
            rtcPlayerInfo.video_height = displayMetrics.heightPixels;
        }
        LOG.e("DEAD", "STEP-A-5");
        String save_remote_video_to_file = rtcPlayerInfo.save_remote_video_to_file;
        try {
            // Unlike the init version, this onReady does not call stopCounter. The timer ends
            // through onTick seeing PLAYING or through onFirstFrameRendered.
            videoFileRenderer = new SaveFileRenderer(remoteRenderScreen, save_remote_video_to_file, rtcPlayerInfo.save_remote_video_to_file_width, rtcPlayerInfo.save_remote_video_to_file_height, rootEglBase.getEglBaseContext(), rtcPlayerInfo.video_fps, new SaveFileRenderer.OnRendererState() {
                @Override
                public void onReady() {
                    LOG.e("renderFrame", "onReady", rtcPlayerInfo.cameraId);
                    setChangeStatus(RTCStatus.PLAYING);
                }

                @Override
                public void onReset() {
                }
            });
            remoteRenderers.add(videoFileRenderer);
        } catch (IOException e) {
            throw new RuntimeException("Failed to open video file for output: " + save_remote_video_to_file, e);
        }
        setRenderer();
        updateVideoView();

        // Create peer connection client.
        if (peerConnectionClient == null) {
            // doDisconnect nulls the client, so a restart after disconnect needs a new one with
            // the same event handler.
            peerConnectionClient = new PeerConnectionClient();
            peerConnectionClient.setPeerConnectionEvents(peerConnectionEvents);
        }
        if (rtcPlayerInfo.display_hud) {
            peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        }

        startCall();
    }

    /**
     * Does nothing when no save path is configured or the file renderer is gone. The file name
     * comes from DateUtil.getFileName with extension mp4. statusRecord becomes RECORDING before
     * the renderer starts, and goes back to READY in onRecodeEnd. The caller's listener may be
     * null; every callback checks it.
     */
    public void startRecord(OnRecodeListener listener) {
        String save_remote_video_to_file = rtcPlayerInfo.save_remote_video_to_file;
        if (save_remote_video_to_file != null) {
            String filename = DateUtil.getFileName(save_remote_video_to_file, "mp4");
            try {
                if (videoFileRenderer != null) {
                    statusRecord = StatusRecord.RECORDING;
                    videoFileRenderer.startRecord(new OnRecodeListener() {
                        @Override
                        public void onRecodeStart() {
                            if (listener != null) {
                                listener.onRecodeStart();
                            }
                        }

                        @Override
                        public void onRecodeEnd(boolean isOk, String filePath) {
                            statusRecord = StatusRecord.READY;
                            if (listener != null) {
                                listener.onRecodeEnd(isOk, filePath);
                            }
                        }

                        @Override
                        public void onRecoding(int current, int max) {
                            if (listener != null) {
                                listener.onRecoding(current, max);
                            }
                        }
                    }, filename);
                }
            } catch (IOException e) {
                // An IOException from the renderer becomes a RuntimeException naming the generated
                // file.
                throw new RuntimeException("Failed to open video file for output: " + filename, e);
            }
        }
    }

    public void stopRecord() {
        // Sets READY even when nothing was recording, and stops the file renderer if one exists.
        // Playback commands and doDisconnect call this before changing state.
        statusRecord = StatusRecord.READY;
        if (videoFileRenderer != null) {
            videoFileRenderer.stop(true);
        }
    }

    /**
     * Only swaps the reference. The new layout is used by the next updateVideoView or
     * updateRTCStats; the view is not moved here.
     */
    public void changeParent(PercentFrameLayout percentFrameLayout) {
        remoteRenderLayout = percentFrameLayout;
    }

    private void updateVideoView() {
        // Full rectangle, aspect-fit scaling and no mirroring, since the stream is a remote
        // camera, not a local preview.
        remoteRenderLayout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);
        remoteRenderScreen.setScalingType(scalingType);
        remoteRenderScreen.setMirror(false);
        remoteRenderScreen.requestLayout();
    }

    public StatusRecord getStatusRecord() {
        return statusRecord;
    }

    /**
     * Returns null when there is no file renderer, for example after disconnect.
     */
    public Bitmap getBitmap() {
        if (videoFileRenderer != null) {
            return videoFileRenderer.getBitmap();
        }
        return null;
    }

    public RTCRealTimeInfo getRtcRealTimeInfo() {
        return rtcRealTimeInfo;
    }

    /**
     * Keeps the latest stats for getRtcRealTimeInfo and forwards them to the activity and, if set,
     * the layout's overlay.
     */
    public void updateRTCStats(RTCRealTimeInfo rtcRealTimeInfo) {
        this.rtcRealTimeInfo = rtcRealTimeInfo;
        if (onRTCPlayer != null) {
            onRTCPlayer.onRTCRealTimeInfo(rtcRealTimeInfo, rtcPlayerInfo.cameraId);
        }
        if (remoteRenderLayout != null) {
            remoteRenderLayout.updateRTCStats(rtcRealTimeInfo);
        }
    }

    /**
     * All work happens in a posted runnable, so statePlay and the listener update later on the
     * main looper, in the order calls were made.
     */
    public void setChangeStatus(final RTCStatus status) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (rtcPlayerInfo != null) {
                    LOG.e("setChangeStatus", rtcPlayerInfo.cameraId, status.name());
                }

                statePlay = status;
                switch (statePlay) {
                    case PLAYING:
                        if (peerConnectionClient != null) {
                            // When the client reports it cannot play, the runnable returns after
                            // statePlay is already PLAYING. The background stays coloured,
                            // statusRecord is not changed, and the activity gets no status
                            // callback.
                            if (!peerConnectionClient.canPlaying()) {
                                return;
                            }
                            peerConnectionClient.getStats();
                        }
                        // Reaching PLAYING is what makes recording available (READY) and clears
                        // the background so video shows.
                        statusRecord = StatusRecord.READY;
                        remoteRenderScreen.setBackgroundColor(Color.TRANSPARENT);
                        showDebugTime();
                        break;
                    case LIVE_STOP:
                        // After a live stop, recording is unavailable until PLAYING is applied
                        // again.
                        statusRecord = StatusRecord.NONE;
                        break;
                    case CONNECTING:
                        remoteRenderScreen.setBackgroundColor(Color.parseColor(rtcPlayerInfo.backgroundColor));
                        break;
                    case CONNECTED:
                        LOG.e("setChangeStatus", rtcPlayerInfo.cameraId, status.name(), remoteRenderers);
                        break;
                    case LIVE_PLAYING:
                        break;
                    case PLAYBACK_PLAYING:
                        break;
                    case PLAYBACK_STOP:
                        break;
                }
                // Every status that gets past the PLAYING guard is reported with this player and
                // its cameraId.
                if (onRTCPlayer != null) {
                    onRTCPlayer.onRTCStatusChanged(RTCPlayer.this, status, rtcPlayerInfo.cameraId);
                }
            }
        });
    }

    /**
     * Recording availability follows ICE: false gives NONE, true gives READY.
     */
    private void setIceConnected(boolean iceConnected) {
        this.iceConnected = iceConnected;
        statusRecord = this.iceConnected ? StatusRecord.READY : StatusRecord.NONE;
    }

    public RTCPlayerInfo getRtcPlayerInfo() {
        return rtcPlayerInfo;
    }

    public RTCStatus getStatus() {
        return statePlay;
    }

    public void disconnect() {
        doDisconnect();
    }

    public boolean isClose() {
        return isDestroyCalled;
    }

    /**
     * Runs once per start: later calls return until startCall clears the flag. Recording and the
     * timer stop first, so no FAIL fires after teardown. Then the peer connection closes before
     * the renderers it feeds are released, and the EGL context is released last because both
     * renderers use it.
     */
    private void doDisconnect() {
        LOG.e();
        if (isDestroyCalled) {
            return;
        }
        isDestroyCalled = true;
        stopRecord();
        stopCounter();
        try {
            isActivityRunning = false;
            if (peerConnectionClient != null) {
                peerConnectionClient.close();
                peerConnectionClient = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An exception anywhere in this block skips the remaining releases in it; the exception is
        // only printed.
        try {
            if (remoteRenderScreen != null) {
                remoteRenderScreen.pauseVideo();
                remoteRenderScreen.setVisibility(View.GONE);
                remoteRenderScreen.release();
            }
            if (videoFileRenderer != null) {
                videoFileRenderer.release();
                videoFileRenderer = null;
            }
            if (rootEglBase != null) {
                rootEglBase.release();
                rootEglBase = null;
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // LIVE STOP
    public void sendLiveStop(String deviceId, int channel, final OnPlaybackManagerListener listener) {
        // Looks up device and camera, then sends a live-stop message for the channel. The listener
        // gets LIVE_STOP with the MQTT result. The status becomes LIVE_STOP whether or not the
        // request succeeded.
        LOG.e(deviceId, channel);
        DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);
        PlaybackReq model = new PlaybackReq();
        model.makeLiveStopMessage(channel, false);

        mqttManager.requestLiveStop(model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.LIVE_STOP, result.isSuccess, result.parseResult);
                }
                setChangeStatus(RTCStatus.LIVE_STOP);
            }
        });
    }


    // PLAYBACK PLAY
    public void sendPlaybackPlay(String deviceId, int channel, String fromTime, String untilTime, final OnPlaybackManagerListener listener) {
        // Requests playback between fromTime and untilTime. The listener gets PLAY_PLAYBACK, and
        // the status becomes PLAYBACK_PLAYING even when the request failed. Only on success is the
        // follow-up status request sent.
        LOG.e(deviceId, channel, fromTime, untilTime);
        final DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        final CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);

        final PlaybackReq model = new PlaybackReq();
        model.command = "playback";
        model.type = "play";
        model.makePlaybackMessage(fromTime, untilTime, false);


        mqttManager.requestPlayback(model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                LOG.d(result);
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.PLAY_PLAYBACK, result.isSuccess, result.parseResult);
                }
                setChangeStatus(RTCStatus.PLAYBACK_PLAYING);
                if (result.isSuccess) {
                    // The same model, device and camera go to requestPlaybackStop with false. Its
                    // result is handled as the report that playback has ended.
                    mqttManager.requestPlaybackStop(false, model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
                        @Override
                        public void onRequestResult(MqttResult statusResult) {
                            // Ends any recording when playback ends, before the listener is told.
                            stopRecord();
                            LOG.d("PLAYBACK STATUS", "sendPlaybackPlay STOP");
                            try {
                                // A tid containing FINIFHED is reported as PLAYBACK_REPLAY, any
                                // other tid as PLAYBACK_STOP, and both set PLAYBACK_STOP. If
                                // parseResult is not a PlaybackModel, or it or its tid is null,
                                // the catch reports PLAYBACK_STOP and sets FAIL.
                                boolean isFinish = (((PlaybackModel) statusResult.parseResult).tid.contains(FINIFHED));
                                if (isFinish) {
                                    if (listener != null) {
                                        listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_REPLAY, statusResult.isSuccess, statusResult.parseResult);
                                    }
                                    setChangeStatus(RTCStatus.PLAYBACK_STOP);
                                } else {
                                    if (listener != null) {
                                        listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_STOP, statusResult.isSuccess, statusResult.parseResult);
                                    }
                                    setChangeStatus(RTCStatus.PLAYBACK_STOP);
                                }
                            } catch (Exception e) {
                                if (listener != null) {
                                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_STOP, statusResult.isSuccess, statusResult.parseResult);
                                }
                                setChangeStatus(RTCStatus.FAIL);
                            }

                        }
                    });
                }
            }
        });
    }

    public void setVisibleIcon(boolean isPlayback, boolean isSingle) {
        if (peerConnectionClient != null) {
            // Ignored when the peer connection client has been released.
            peerConnectionClient.setVisibleIcon(isPlayback, isSingle);
        }
    }

    public void setMulti(boolean isMulti) {
        peerConnectionClient.setMulti(isMulti);
    }

    // PLAYBACK RESUME
    public void sendPlaybackResume(String deviceId, int channel, final OnPlaybackManagerListener listener) {
        // Sends a resume command. Unlike sendPlaybackPlay, the follow-up status request is sent
        // whatever the resume result was. The status is set to PLAYBACK_PLAYING first.
        LOG.e(deviceId, channel);
        final DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        final CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);

        final PlaybackReq model = new PlaybackReq();
        model.command = "playback";
        model.type = "resume";
        model.makeMessage();

        mqttManager.requestPlayback(model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_RESUME, result.isSuccess, result.parseResult);
                }
                setChangeStatus(RTCStatus.PLAYBACK_PLAYING);
                mqttManager.requestPlaybackStop(false, model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
                    @Override
                    public void onRequestResult(MqttResult statusResult) {
                        LOG.d(statusResult);
                        stopRecord();
                        try {
                            PlaybackModel statusModel = (PlaybackModel) statusResult.parseResult;
                            // Same rule as in sendPlaybackPlay: FINIFHED in the tid means REPLAY;
                            // a cast or null failure lands in the catch and sets FAIL.
                            boolean isFinish = statusModel.tid.contains(FINIFHED);
                            LOG.d("PLAYBACK STATUS", "sendPlaybackResume STOP" + isFinish);
                            if (isFinish) {
                                if (listener != null) {
                                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_REPLAY, statusResult.isSuccess, statusResult.parseResult);
                                }
                                setChangeStatus(RTCStatus.PLAYBACK_STOP);
                            } else {
                                if (listener != null) {
                                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_STOP, statusResult.isSuccess, statusResult.parseResult);
                                }
                                setChangeStatus(RTCStatus.PLAYBACK_STOP);
                            }

                        } catch (Exception e) {
                            if (listener != null) {
                                listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_STOP, statusResult.isSuccess, statusResult.parseResult);
                            }
                            setChangeStatus(RTCStatus.FAIL);
                        }
                    }
                });
            }
        });
    }

    // PLAYBACK PAUSE
    public void sendPlaybackPause(String deviceId, int channel, final OnPlaybackManagerListener listener) {
        LOG.e(deviceId, channel);
        // Recording is stopped both before sending and when the result arrives, so a recording
        // started in between also ends. A paused stream is reported with status PLAYBACK_STOP.
        stopRecord();
        final DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        final CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);
        final PlaybackReq model = new PlaybackReq();
        model.command = "playback";
        model.type = "pause";
        model.makeMessage();

        mqttManager.requestPlayback(model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                stopRecord();
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_PAUSE, result.isSuccess, result.parseResult);
                }
                setChangeStatus(RTCStatus.PLAYBACK_STOP);
            }
        });
    }

    // PLAYBACK STOP
    public void sendPlaybackStop(String deviceId, int channel, final OnPlaybackManagerListener listener) {
        LOG.e(deviceId, channel);
        stopRecord();

        final DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        final CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);
        final PlaybackReq model = new PlaybackReq();
        model.command = "playback";
        model.type = "stop";
        model.makeMessage();
        // The first argument is true here but false in the play and resume follow-ups. The
        // listener always gets PLAYBACK_STOP with true and no payload, whatever the MQTT result.
        mqttManager.requestPlaybackStop(true, model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                stopRecord();
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.PLAYBACK_STOP, true, null);
                }
                setChangeStatus(RTCStatus.PLAYBACK_STOP);
            }
        });
    }

    public void sendPlaybabckToLive(String deviceId, int channel, final OnPlaybackManagerListener listener) {
        LOG.e(deviceId, channel);
        DeviceInfo deviceInfo = deviceManager.getDeviceInfo(deviceId);
        final CameraInfo cameraInfo = deviceManager.getCameraInfo(deviceId, channel);
        final PlaybackReq model = new PlaybackReq();
        model.command = "live";
        model.type = "play";
        // Builds a live play message for the channel. The listener gets LIVE_CHANGE_CHANNEL with
        // the MQTT result, and the status becomes LIVE_PLAYING regardless of success.
        model.makeLiveMessage(channel, 1, false);

        mqttManager.requestPlayback(model, deviceInfo, cameraInfo, new OnMqttManagerListener() {
            @Override
            public void onRequestResult(MqttResult result) {
                stopRecord();
                if (listener != null) {
                    listener.OnPlayerListner(PlaybackManagerType.LIVE_CHANGE_CHANNEL, result.isSuccess, result.parseResult);
                }
                setChangeStatus(RTCStatus.LIVE_PLAYING);
            }
        });
    }

}
