/*
 * Runs one receive-side WebRTC session for a camera, with MQTT signalling through RTCMqtt.
 * createPeerConnection fetches TURN data, builds the peer connection and creates an offer. The
 * offer is applied locally and sent after a delay on a private handler thread, and it is sent only
 * once per negotiation. Local ICE candidates wait in a queue until the offer has gone out, and
 * then they are sent along with each later drain. Answers and remote candidates arrive through
 * receivedSignal. A periodic stats task turns WebRTC reports into RTCRealTimeInfo and status
 * changes for rtcMqttInfo.rtcPlayer, and close() sets isClose so every callback becomes a no-op
 * before teardown on the handler thread.
 */
package com.priveria.libs.hbird.webrtc;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.priveria.libs.hbird.BaseInfo;
import com.priveria.libs.hbird.net.http.model.TurnTokenModel;
import com.priveria.libs.hbird.net.mqtt.MQTT_ERROR;
import com.priveria.libs.hbird.net.mqtt.model.AnswerReq;
import com.priveria.libs.hbird.net.mqtt.model.CandidateReq;
import com.priveria.libs.hbird.util.DateUtil;
import com.priveria.libs.hbird.util.LOG;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioManager;

public class PeerConnectionClient implements RTCMqttListener {

    public Context context;

    final int FAIL_TIMEOUT = 10000;

    /**
     * Used in setLocalDescription to compute the delay before the offer is sent: SLEEP_FIRST is
     * the base and SLEEP_TIME is both the per-count step and the retry interval while MQTT is
     * disconnected.
     */
    final int SLEEP_FIRST = 0;
    final int SLEEP_TIME = 150;

    private VideoTrack remoteVideoTrack;
    private AudioTrack localAudioTrack;
    private AudioSource audioSource;
    /**
     * Decides whether the local audio track starts enabled; nothing in this class changes it from
     * false.
     */
    private boolean enableAudio = false;

    private PeerConnection peerConnection;
    SessionDescription local;

    public VideoCapturer videoCapturer;
    public List<VideoRenderer.Callbacks> remoteRenders;


    /**
     * Wall-clock milestones of the current session, written as the connection progresses and
     * exposed through getDebugTimes.
     */
    private DebugTimes times;
    /**
     * Holds the latest stats, plus the previous-sample values and countdown counters that
     * setRTCRealTimeInfo compares against, so it has to live for the whole session.
     */
    private RTCRealTimeInfo rtcRealTimeInfo = new RTCRealTimeInfo();


    /**
     * Runs on the HandlerThread made in the constructor; the delayed offer send and the teardown
     * in close() are both posted here.
     */
    Handler handler;

    private RTCMqtt rtcMqtt;
    private Timer statsTimer;
    /**
     * Single worker that runs getStats for each timer tick, so stats work is not done on the Timer
     * thread itself.
     */
    private ScheduledExecutorService executor;

    private MediaConstraints mediaConstraintsVideo;
    private MediaConstraints mediaConstraintsAudio;
    private MediaStream mediaStream;

    /**
     * Queue of local candidates not yet sent; drainCandidate empties it and createOffer clears it.
     */
    public ArrayList<IceCandidate> arrayIceCandidate = new ArrayList<>();
    /**
     * Every local candidate gathered, kept even after it is sent; nothing in this class clears it.
     */
    public ArrayList<IceCandidate> restartIceCandidate = new ArrayList<>();
    public boolean isCandidated = false;
    /**
     * Set by close() on the caller's thread; every callback and send path checks it first so
     * nothing runs after closing starts.
     */
    private boolean isClose = false;
    VideoRenderer videoRenderer = null;

    private RTCMqttInfo rtcMqttInfo;
    private PeerConnectionEvents events;

    /**
     * Creates the stats Timer, the stats executor and a HandlerThread named after the class, then
     * binds handler to that thread's looper; the thread runs until close() quits it.
     */
    public PeerConnectionClient() {
        if(statsTimer != null) {
            statsTimer.cancel();
        }
        statsTimer = new Timer();
        if(executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        times = new DebugTimes();
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    class DebugTimes {
        long start;
        long connect;
        long checking;
        long candidate;
        long answerRev;
        long offer;
    }

    /**
     * Returns false when there is no connection or ICE is CLOSED or FAILED; every other state,
     * including NEW, CHECKING and DISCONNECTED, counts as playable.
     */
    public boolean canPlaying() {
        if(peerConnection == null) {
            return false;
        }

        switch (peerConnection.iceConnectionState()) {
            case CLOSED:
            case FAILED:
                return false;
        }
        return true;
    }

    public void createPeerConnection(final RTCMqttInfo rtcMqttInfo, final List<VideoRenderer.Callbacks> remoteRenders, final VideoCapturer videoCapturer) {
        // Resets the per-session flags so a reused client can send a new offer and drain
        // candidates again.
        isClose = false;
        isCandidated = false;
        isSendOffer = false;
        times.start = System.currentTimeMillis();
        this.context = rtcMqttInfo.context;
        this.rtcMqttInfo = rtcMqttInfo;
        this.remoteRenders = remoteRenders;
        this.videoCapturer = videoCapturer;

        try {
            // Field trials and Android globals must be set up before the factory creates anything;
            // the global step runs once per process, guarded by BaseInfo.ALREADY_PEER_GLOBAL.
            PeerConnectionFactory.initializeFieldTrials("");

            if(!BaseInfo.ALREADY_PEER_GLOBAL) {
                // A false return is reported through events as INITIALIZE_ERROR, and the flag
                // stays unset so the next call tries again.
                if(!PeerConnectionFactory.initializeAndroidGlobals(context.getApplicationContext(), true, true, true)) {
                    reportError(RTCError.INITIALIZE_ERROR);
                    return;
                }
                BaseInfo.ALREADY_PEER_GLOBAL = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The MQTT wrapper is created only on the first call and reused by later calls, so it
        // keeps the rtcMqttInfo it was first given.
        if(rtcMqtt == null) {
            rtcMqtt = new RTCMqtt(rtcMqttInfo, this);
        }

        // Everything after this point runs in the TURN callback; on failure the player only
        // receives TURN_SERVER_FAIL and no peer connection is built.
        TurnServerManager.getInstance().getTurnServerData(new TurnServerManager.OnTurnServerListener() {
            @Override
            public void onTurnServerFail() {
                setChangeStatus(RTCStatus.TURN_SERVER_FAIL);
            }

            @Override
            public void onTurnServer(TurnTokenModel model) {
                LOG.e("getIceServer", rtcMqttInfo.cameraId);
                LinkedList<PeerConnection.IceServer> iceServer = TurnServerManager.getInstance().getIceServer();
                PeerConnection.RTCConfiguration rtcConfig = getRTCConfiguration(iceServer);

                // The same video constraints are passed to createPeerConnection and later to
                // createOffer.
                mediaConstraintsVideo = new MediaConstraints();
                setMandatoryForVideo(mediaConstraintsVideo);

                // Any connection left from an earlier call is closed and disposed before it is
                // replaced, so only one exists per client.
                if(peerConnection != null) {
                    peerConnection.close();
                    peerConnection.dispose();
                }

                peerConnection = WebRTCFactory.getInstance().getFactory().createPeerConnection(rtcConfig, mediaConstraintsVideo, new PeerConnection.Observer() {
                    @Override
                    public void onSignalingChange(final PeerConnection.SignalingState signalingState) {

                        if (isClose) {
                            return;
                        }

                        LOG.e("createPeerConnection", "onSignalingChange", rtcMqttInfo.cameraId, signalingState.name());
                        switch (signalingState) {
                            case STABLE:
                                break;
                            case HAVE_LOCAL_OFFER:
                                break;
                        }
                    }


                    @Override
                    public void onIceConnectionReceivingChange(final boolean b) {
                    }

                    @Override
                    public void onIceConnectionChange(final PeerConnection.IceConnectionState iceConnectionState) {
                        // ICE state changes map to DebugTimes entries and player statuses;
                        // CONNECTED and COMPLETED produce no status here.
                        if (isClose) {
                            return;
                        }

                        switch (iceConnectionState) {
                            case CHECKING:
                                times.checking = System.currentTimeMillis();
                                break;
                            case CONNECTED:
                                times.connect = System.currentTimeMillis();
                                break;
                            case COMPLETED:
                                break;
                            // A disconnect is reported only when the player is already in
                            // LIVE_STOP, PLAYBACK_STOP or PAUSE; during active playback it is only
                            // logged.
                            case DISCONNECTED:

                                LOG.e("PEER DISCONNECTED", rtcMqttInfo.rtcPlayer.getStatus().name());
                                switch (rtcMqttInfo.rtcPlayer.getStatus()) {
                                    case LIVE_STOP:
                                    case PLAYBACK_STOP:
                                    case PAUSE:
                                        setChangeStatus(RTCStatus.DISCONNECTED);
                                        break;
                                    default:
                                        break;
                                }

                                break;
                            // Returning to NEW clears isSendOffer, so the next offer is allowed
                            // out and drains wait for it again.
                            case NEW:
                                isCandidated = false;
                                isSendOffer = false;
                                break;

                            case CLOSED:
                                setChangeStatus(RTCStatus.CLOSED);
                                break;
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onIceGatheringChange(final PeerConnection.IceGatheringState iceGatheringState) {
                        LOG.e("createPeerConnection", "onIceGatheringChange", rtcMqttInfo.cameraId, iceGatheringState.name(), isClose);
                        if (isClose) {
                            return;
                        }
                        switch (iceGatheringState) {
                            case GATHERING:
                            case COMPLETE:
                        }

                    }

                    @Override
                    public void onIceCandidate(final IceCandidate iceCandidate) {
                        if (isClose) {
                            return;
                        }

                        // The candidate is queued and a drain is tried at once; before the offer
                        // is sent the drain leaves it queued.
                        arrayIceCandidate.add(iceCandidate);
                        restartIceCandidate.add(iceCandidate);
                        drainCandidate();
                    }

                    @Override
                    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidates) {
                        if (isClose) {
                            return;
                        }
                        LOG.e("createPeerConnection", "onIceCandidatesRemoved", rtcMqttInfo.cameraId);
                    }

                    @Override
                    public void onAddStream(final MediaStream stream) {
                        if (isClose) {
                            return;
                        }
                        LOG.e("createPeerConnection", "onAddStream", rtcMqttInfo.cameraId, stream.videoTracks.size());

                        // Only the first remote video track is used, and it gets one new
                        // VideoRenderer per callback in remoteRenders.
                        if (stream.videoTracks.size() > 0) {
                            remoteVideoTrack = stream.videoTracks.get(0);
                            remoteVideoTrack.setEnabled(true);

                            for(VideoRenderer.Callbacks rd : remoteRenders) {
                                VideoRenderer videoRenderer = new VideoRenderer(rd);
                                remoteVideoTrack.addRenderer(videoRenderer);
                            }
                        }
                    }

                    @Override
                    public void onRemoveStream(final MediaStream stream) {
                        if (isClose) {
                            return;
                        }
                        LOG.e("createPeerConnection", "onRemoveStream", rtcMqttInfo.cameraId);
                    }

                    @Override
                    public void onDataChannel(final DataChannel dataChannel) {
                        if (isClose) {
                            return;
                        }
                        LOG.e("createPeerConnection", "onDataChannel", rtcMqttInfo.cameraId);
                    }


                    @Override
                    public void onRenegotiationNeeded() {
                        if (isClose) {
                            return;
                        }
                        LOG.e("createPeerConnection", "onRenegotiationNeeded", rtcMqttInfo.cameraId);
                    }
                });

                // The audio track is added to this stream after createOffer has been called;
                // createOffer itself completes asynchronously through its observer.
                mediaStream = WebRTCFactory.getInstance().getFactory().createLocalMediaStream("ARDAMS");

                // video 를 받아와야 해서 offerSDP를 보낸다.
                createOffer();

                mediaStream.addTrack(createAudioTrack());

                peerConnection.addStream(mediaStream);
            }
        });

    }


    /**
     * Builds the local audio track from the RTCInfo audio constraints; the track starts muted
     * unless enableAudio is true.
     */
    private AudioTrack createAudioTrack() {

        // Passing false here keeps the device off the OpenSL ES blacklist in the WebRTC audio
        // manager.
        WebRtcAudioManager.setBlacklistDeviceForOpenSLESUsage(false);

        mediaConstraintsAudio = new MediaConstraints();
        setMandatoryForAudio(mediaConstraintsAudio);
        audioSource = WebRTCFactory.getInstance().getFactory().createAudioSource(mediaConstraintsAudio);
        localAudioTrack = WebRTCFactory.getInstance().getFactory().createAudioTrack("ARDAMSa0", audioSource);
        localAudioTrack.setEnabled(enableAudio);
        return localAudioTrack;
    }

    /**
     * Builds the configuration used for every peer connection: one bundled transport with RTCP
     * multiplexed on it, a single gathering pass, ECDSA certificates, no TCP candidates, and all
     * networks and transport types, including relay through the TURN servers.
     */
    public PeerConnection.RTCConfiguration getRTCConfiguration(LinkedList<PeerConnection.IceServer> iceServer) {
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServer);
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;

        // NEGOTIATE, GATHER_ONCE
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_ONCE;
        rtcConfig.iceConnectionReceivingTimeout = 20;

        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.candidateNetworkPolicy = PeerConnection.CandidateNetworkPolicy.ALL;
        rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.ALL;

        return rtcConfig;
    }

    /**
     * Appends one mandatory key/value pair per RTCInfo.MANDATORY_AUDIO constant; calling it twice
     * on one object would add each pair twice, so callers pass a fresh MediaConstraints.
     */
    private void setMandatoryForAudio(MediaConstraints mediaConstraints) {
        for(RTCInfo.MANDATORY_AUDIO mandatory : RTCInfo.MANDATORY_AUDIO.values()) {
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(mandatory.getKey(), mandatory.getValue()));
        }
        LOG.e(mediaConstraints.toString());
    }

    private void setMandatoryForVideo(MediaConstraints mediaConstraints) {
        for(RTCInfo.MANDATORY_VIDEO mandatory : RTCInfo.MANDATORY_VIDEO.values()) {
            mediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair(mandatory.getKey(), mandatory.getValue()));
        }
        LOG.e(mediaConstraints.toString());
    }


    /**
     * Only INITIALIZE_ERROR is forwarded, with a fixed message; other errors, or a null events
     * listener, produce nothing.
     */
    private void reportError(final RTCError errorMessage) {
        if(events != null) {
            switch (errorMessage) {
                case INITIALIZE_ERROR:
                    events.onPeerConnectionError(errorMessage, "Failed to initializeAndroidGlobals");
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs getStats immediately and then every perioidMs. Disabling cancels and drops the Timer,
     * and enabling again creates a new one.
     */
    protected void enableStatsEvents(boolean enable, int perioidMs) {
        LOG.e("enableStatsEvents", enable);

        // The constructor already creates a Timer, so the first enable reuses it; a new one is
        // needed only after a disable has nulled it.
        if (enable && statsTimer == null) {
            statsTimer = new Timer();
        }
        if (statsTimer != null) {
            if (enable) {
                try {
                    // The first run is immediate and later runs follow every perioidMs; a period
                    // of zero or less makes Timer.schedule throw, and that exception is caught and
                    // logged below.
                    statsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    getStats();
                                }
                            });
                        }
                    }, 0, perioidMs);
                } catch (Exception e) {
                    LOG.e("Can not schedule statistics timer", e);
                }
            } else {
                // A cancelled Timer cannot be reused, so it is dropped here and recreated on the
                // next enable.
                statsTimer.cancel();
                statsTimer = null;
            }
        }
    }



    /**
     * Requests all reports (null track) and hands them to setRTCRealTimeInfo; with no connection
     * yet, or after close, it returns without doing anything.
     */
    public void getStats() {
        if(peerConnection == null) {
            return;
        }

        boolean success = peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] statsReports) {
                setRTCRealTimeInfo(statsReports);
            }
        }, null);

        if (!success) {
            LOG.e("getStats() returns false!");
        }
    }

    /**
     * True when the player is in LIVE_STOP or PLAYBACK_STOP; setRTCRealTimeInfo then only pushes
     * the stats and skips its failure checks.
     */
    private boolean checkReturn() {
        boolean isReturn = false;

        switch (rtcMqttInfo.rtcPlayer.getStatus()) {
            case LIVE_STOP:
            case PLAYBACK_STOP:
                isReturn = true;
                break;
        }

        return isReturn;
    }

    /**
     * Synchronized because it reads and writes the shared rtcRealTimeInfo counters and previous
     * values. First it scans every report for frame and packet values. It then reads connection
     * details from the active candidate pair, updates relay and bitrate state, and finally runs
     * the packet-loss and frame countdowns, which can report FAIL.
     */
    private synchronized void setRTCRealTimeInfo(StatsReport[] statsReports) {
        // Stays true when no googFrameRateReceived value appears, so the relay countdown still
        // advances in that case.
        boolean boolFrameRateReceived = true;
        StatsReport statsReportActive = null;
        for (StatsReport report : statsReports) {
            for (StatsReport.Value value : report.values) {
                if(value.name.equals("googFrameRateDecoded")) {
                    rtcRealTimeInfo.googFrameRateDecoded = value.value;
                } else if(value.name.equals("googFrameRateOutput")) {
                    rtcRealTimeInfo.googFrameRateOutput = value.value;
                } else if(value.name.equals("googFrameRateReceived")) {
                    int googFrameRateReceived = Integer.valueOf(value.value);
                    // A received frame rate under 2 counts as not receiving; for example 1 fps
                    // gives false and pauses the relay countdown.
                    boolFrameRateReceived = (googFrameRateReceived < 2) ? false : true;
                    rtcRealTimeInfo.googFrameRateReceived = googFrameRateReceived;
                } else if(value.name.equals("googFrameWidthReceived")) {
                    rtcRealTimeInfo.googFrameWidthReceived = value.value;
                } else if(value.name.equals("googFrameHeightReceived")) {
                    rtcRealTimeInfo.googFrameHeightReceived = value.value;
                } else if(value.name.equals("packetsReceived")) {
                    rtcRealTimeInfo.packetsReceived = Integer.valueOf(value.value);
                } else if(value.name.equals("packetsLost")) {
                    rtcRealTimeInfo.packetsLost = Integer.valueOf(value.value);
                } else if(value.name.equals("googActiveConnection")) {
                    // The break leaves only this report's value loop; the scan goes on through the
                    // remaining reports, so a later active report would replace this one.
                    if(Boolean.valueOf(value.value)) {
                        statsReportActive = report;
                        break;
                    }
                }
            }
        }

        // Without an active connection report the relay, bitrate and checkReturn steps are all
        // skipped, but the loss and frame checks below still run.
        if(statsReportActive != null) {
            rtcRealTimeInfo.timestampFrame = DateUtil.getDateTime(Math.round(statsReportActive.timestamp));
            for (StatsReport.Value value : statsReportActive.values) {
                if(value.name.equals("googTransportType")) {
                    rtcRealTimeInfo.googTransportType = value.value;
                } else if(value.name.equals("googLocalCandidateType")) {
                    rtcRealTimeInfo.googLocalCandidateType = value.value;
                } else if(value.name.equals("googRemoteCandidateType")) {
                    rtcRealTimeInfo.googRemoteCandidateType = value.value;
                } else if(value.name.equals("googLocalAddress")) {
                    rtcRealTimeInfo.googLocalAddress = value.value;
                } else if(value.name.equals("googRemoteAddress")) {
                    rtcRealTimeInfo.googRemoteAddress = value.value;
                } else if(value.name.equals("bytesReceived")) {
                    // Zero or missing values keep the previous figure instead of resetting it.
                    if(Long.valueOf(value.value) > 0) {
                        rtcRealTimeInfo.bytesReceived = Long.valueOf(value.value);
                    }
                }
            }

            // 연결타입 변경 체크
            rtcRealTimeInfo.isChagedCandidateType = (!rtcRealTimeInfo.googLocalCandidateType.equals(rtcRealTimeInfo.googLocalCandidateTypeOld));
            // Compares this sample's local candidate type with the one stored from the previous
            // sample at the end of this method.
            switch (rtcRealTimeInfo.getType()) {
                case RELAY:

                    // Switching to relay resets the counters and reports RELAY_PLAY. Staying on
                    // relay counts down once per sample that has a frame rate of 2 or more. When
                    // the counter drops below 1, for example from 1 to 0, the counters are reset
                    // and RELAY_MAX is reported.
                    if(rtcRealTimeInfo.isChagedCandidateType) {
                        rtcRealTimeInfo.resetCount();
                        setChangeStatus(RTCStatus.RELAY_PLAY);
                    } else {
                        if(boolFrameRateReceived) {
                            rtcRealTimeInfo.countRelay--;
                        }

                        if(rtcRealTimeInfo.countRelay < 1) {
                            rtcRealTimeInfo.resetCount();
                            setChangeStatus(RTCStatus.RELAY_MAX);
                        }
                    }
                    break;
                default:
                    // Leaving relay for any other type resets the counters and reports RELAY_STOP.
                    if(rtcRealTimeInfo.isChagedCandidateType && rtcRealTimeInfo.googLocalCandidateTypeOld.equals("relay")) {
                        rtcRealTimeInfo.resetCount();
                        setChangeStatus(RTCStatus.RELAY_STOP);
                    }
                    break;
            }

            if(rtcRealTimeInfo.bytesReceived > 0) {
                // Converts to bits and stores the result back, so bytesReceivedOld also holds bits
                // and the difference below is bits per second.
                rtcRealTimeInfo.bytesReceived = rtcRealTimeInfo.bytesReceived * 8;
                rtcRealTimeInfo.timestamp = System.currentTimeMillis();
                // Whole seconds, truncated: 2500 ms gives 2. Samples less than 1000 ms apart give
                // 0 and leave bitrate unchanged.
                long inSecond = TimeUnit.MILLISECONDS.toSeconds(rtcRealTimeInfo.timestamp - rtcRealTimeInfo.timestampOld);
                // Example: 800000 bits before and 200000 bytes now (1600000 bits), 2500 ms apart,
                // gives (1600000 - 800000) / 2 = 400000. The first sample only stores its values,
                // because timestampOld is still 0.
                if(rtcRealTimeInfo.timestampOld > 0 && rtcRealTimeInfo.bytesReceived > rtcRealTimeInfo.bytesReceivedOld && inSecond > 0) {
                    long bitrate = (rtcRealTimeInfo.bytesReceived - rtcRealTimeInfo.bytesReceivedOld) / inSecond;
                    rtcRealTimeInfo.bitrate = bitrate;
                }

                rtcRealTimeInfo.bytesReceivedOld = rtcRealTimeInfo.bytesReceived;
                rtcRealTimeInfo.packetsReceivedOld = rtcRealTimeInfo.packetsReceived;
                rtcRealTimeInfo.timestampOld = rtcRealTimeInfo.timestamp;
            }

            // When stopped, stats are still pushed to the player, but the loss and frame checks
            // are skipped, and so is the update of googLocalCandidateTypeOld.
            if(checkReturn()) {
                if(rtcMqttInfo.rtcPlayer != null) {
                    this.rtcMqttInfo.rtcPlayer.updateRTCStats(rtcRealTimeInfo);
                }
                return;
            }

        }

        // Any change in the cumulative loss count since the last sample, up or down, takes one
        // step off countPaketLost; a sample with no change, or with zero loss, resets the counter.
        // Reaching below 1 reports FAIL.
        if(rtcRealTimeInfo.packetsLost != 0) {
            if(Math.abs(rtcRealTimeInfo.packetsLost - rtcRealTimeInfo.packetsLostOld) > 0) {
                rtcRealTimeInfo.countPaketLost--;
                if(rtcRealTimeInfo.countPaketLost < 1) {
                    rtcRealTimeInfo.resetLost();
                    setChangeStatus(RTCStatus.FAIL);
                }
            } else {
                rtcRealTimeInfo.resetLost();
            }
        } else {
            rtcRealTimeInfo.resetLost();
        }
        // Stored after the comparison so the next sample compares against this one.
        rtcRealTimeInfo.packetsLostOld = rtcRealTimeInfo.packetsLost;

        // 오래된거
        rtcRealTimeInfo.googLocalCandidateTypeOld = rtcRealTimeInfo.googLocalCandidateType;

        // 프레임 체크
        if(rtcRealTimeInfo.googFrameRateReceived > 0) {
            rtcRealTimeInfo.resetRecieve();
        } else {
            // This uses < 0 rather than < 1, so FAIL comes one sample later than the other
            // countdowns: from 1, the first zero-frame sample reaches 0 and the second reaches -1
            // and fails.
            rtcRealTimeInfo.countFrameRecieved--;
            if(rtcRealTimeInfo.countFrameRecieved < 0) {
                rtcRealTimeInfo.resetRecieve();
                setChangeStatus(RTCStatus.FAIL);
            }
        }

        // The player receives the whole RTCRealTimeInfo after every sample that reaches this
        // point.
        if(rtcMqttInfo.rtcPlayer != null) {
            this.rtcMqttInfo.rtcPlayer.updateRTCStats(rtcRealTimeInfo);
        }
    }

    /**
     * Exceptions from the MQTT layer are printed and swallowed, so callers never see them.
     */
    protected void sendStop() {
        try {
            if(rtcMqtt != null) {
                this.rtcMqtt.sendStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles MQTT signalling by its "type" field. An "answer" is applied as the remote
     * description, pending candidates are drained and REV_ANSWER is reported. A "candidate" is
     * added to the peer connection, followed by another drain. Other types, or a message without
     * "type", are ignored, and malformed JSON is only logged.
     */
    @Override
    public void receivedSignal(MqttMessage mqttMessage) {
        try {
            LOG.e("receivedSignal", mqttMessage.toString());
            JSONObject jsonObject = new JSONObject(mqttMessage.toString());
            if(jsonObject.has("type")) {
                if (jsonObject.get("type").equals("answer")) {

                    if (isClose) {
                        return;
                    }

                    AnswerReq answerReq = new Gson().fromJson(mqttMessage.toString(), AnswerReq.class);

                    times.answerRev = System.currentTimeMillis();
                    // setRemoteDescription finishes asynchronously, so the drain and the status on
                    // the next lines run without waiting for it to be applied.
                    setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER,  answerReq.message.sdp));
                    drainCandidate();
                    setChangeStatus(RTCStatus.REV_ANSWER);


                } else if(jsonObject.get("type").equals("candidate")) {

                    if (isClose) {
                        return;
                    }

                    CandidateReq candidate = new Gson().fromJson(mqttMessage.toString(), CandidateReq.class);
                    IceCandidate iceCandidate = new IceCandidate(candidate.message.candidate.sdpMid, candidate.message.candidate.sdpMLineIndex, candidate.message.candidate.candidate);
                    LOG.e("recieve candidate", rtcMqttInfo.cameraId, iceCandidate.toString(), peerConnection.getRemoteDescription());
                    // Draining after a remote candidate gives queued local candidates another
                    // chance, for example if MQTT has reconnected since the last attempt.
                    peerConnection.addIceCandidate(iceCandidate);
                    drainCandidate();
                }
            }
        } catch (JSONException e) {
            LOG.e("==========");
            e.printStackTrace();
        }
    }

    /**
     * Forwards a status to the player when there is one; setChangeStatus below does the same.
     */
    @Override
    public void onRTCStatusChanged(RTCStatus state) {
        if(rtcMqttInfo.rtcPlayer != null) {
            this.rtcMqttInfo.rtcPlayer.setChangeStatus(state);
        }
    }

    @Override
    public void onTimestamp(RTCRealTimeInfo rtcRealTimeInfo) {

    }

    /**
     * Maps UNAUTH to UNAUTH, and both ACCOUNT_BLOCK and ACCOUNT_BLOCK_NEW to ACCOUNT_BLOCK; any
     * other error type is only logged.
     */
    @Override
    public void failSignal(final MQTT_ERROR errorType, final MqttMessage mqttMessage) {
        LOG.e("failSignal", errorType.name(), mqttMessage != null ? mqttMessage.toString() : "null");
        switch (errorType) {
            case UNAUTH:
                onRTCStatusChanged(RTCStatus.UNAUTH);
                break;
            case ACCOUNT_BLOCK:
            case ACCOUNT_BLOCK_NEW:
                onRTCStatusChanged(RTCStatus.ACCOUNT_BLOCK);
                break;
        }
    }

    /**
     * True once the offer has gone out. drainCandidate needs it before sending candidates, and it
     * is cleared by createPeerConnection and by ICE returning to NEW.
     */
    boolean isSendOffer = false;
    /**
     * Sends the offer at most once per negotiation. The flag is set only after the MQTT connection
     * check passes, so a failed attempt can be retried.
     */
    private void sendOfferSdp(SessionDescription sessionDescription) {

        if(isClose) {
            return;
        }

        LOG.e(sessionDescription.description);

        if(isSendOffer) {
            return;
        }

        if(sessionDescription == null) {
            return;
        }

        if (!this.rtcMqtt.isConnected()) {
            return;
        }

        isSendOffer = true;
        times.offer = System.currentTimeMillis();

        rtcMqtt.sendOffer(sessionDescription);
    }

    /**
     * Sends the connection's current remote description through rtcMqtt.sendAnswer.
     */
    public void sendAnswerSdp() {
        if(isClose) {
           return;
        }

        this.rtcMqtt.sendAnswer(peerConnection.getRemoteDescription());
    }

    /**
     * Does nothing once closed or before the MQTT wrapper exists.
     */
    private void sendIceCandidate(IceCandidate iceCandidate) {

        if(isClose) {
            return;
        }

        if(rtcMqtt != null) {
            rtcMqtt.sendLocalIceCandidate(iceCandidate);
        }
    }

    /**
     * Controls whether drainCandidate drops candidates that look like IPv6 by the colon count
     * below.
     */
    final boolean IS_IGNORE_IPV6 = true;
    final String COLON = ":";
    /**
     * Synchronized so that drains started by ICE callbacks and by receivedSignal do not run over
     * the queue at the same time.
     */
    private synchronized void drainCandidate() {
        if(isClose) {
            return;
        }

        try {
            // Until MQTT is connected and the offer has been sent, candidates stay queued for a
            // later call.
            if(this.rtcMqtt.isConnected() && isSendOffer) {
                for(IceCandidate iceCandidate : arrayIceCandidate) {

                    boolean isSend = true;

                    // IPV6인지 필터링 해서 보내야 한다.
                    if(IS_IGNORE_IPV6) {
                        // Splits the candidate's string form on colons; more than four parts, as
                        // the colons of an IPv6 address produce, marks it as IPv6 and it is not
                        // sent.
                        String[] iceArr = iceCandidate.toString().split(COLON);
                        if(iceArr != null && iceArr.length > 4) {
                            isSend = false;
                        }
                    }

                    if(isSend) {
                        sendIceCandidate(iceCandidate);
                    }
                }
                // The whole queue is cleared, skipped candidates included. An exception during
                // sending jumps past this line, so the queue is kept for the next call.
                arrayIceCandidate.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the SDP with RTCUtil.preferCodec for H264 before applying it. The observer only
     * logs, so a failed set produces no status change.
     */
    private void setRemoteDescription(final SessionDescription sdp) {
        if(isClose) {
           return;
        }

        String preferCodec = RTCUtil.preferCodec(sdp.description, "H264", false);
        final SessionDescription sessionDescription = new SessionDescription(sdp.type, preferCodec);
        LOG.e(sdp.type, preferCodec);
        peerConnection.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                LOG.e("setRemoteDescription", rtcMqttInfo.cameraId, "onCreateSuccess", arrayIceCandidate.size());
            }

            @Override
            public void onSetSuccess() {
                LOG.e("setRemoteDescription", rtcMqttInfo.cameraId, "onSetSuccess");
            }

            @Override
            public void onCreateFailure(String s) {
                LOG.e("setRemoteDescription", rtcMqttInfo.cameraId, "onCreateFailure");
            }

            @Override
            public void onSetFailure(String s) {
                LOG.e("setRemoteDescription", rtcMqttInfo.cameraId, "onSetFailure");
            }
        }, sessionDescription);
    }

    /**
     * Applies the offer after the same H264 preferCodec rewrite. Once it is set, the offer is sent
     * from the handler thread after a delay.
     */
    private void setLocalDescription(SessionDescription sessionDescription1) {
        if(isClose) {
            return;
        }
        String preferCodec = RTCUtil.preferCodec(sessionDescription1.description, "H264", false);
        final SessionDescription sessionDescription = new SessionDescription(sessionDescription1.type, preferCodec);
        LOG.e("createOffer", "onCreateSuccess", sessionDescription1.type, sessionDescription);
        peerConnection.setLocalDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(final SessionDescription sessionDescription) {
                LOG.e("setLocalDescription", "onCreateSuccess", sessionDescription.type, sessionDescription.description.toString());
            }

            @Override
            public void onSetSuccess() {
                LOG.e("setLocalDescription", "onSetSuccess");
                // The runnable reposts itself every SLEEP_TIME ms while MQTT is disconnected and
                // stops once closed. It sends the applied local description, not the original one.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isClose) {
                            if(!rtcMqtt.isConnected()) {
                                handler.postDelayed(this, SLEEP_TIME);
                                return;
                            }
                            // Delay: a single stream waits 150 ms, and otherwise SLEEP_FIRST +
                            // count * SLEEP_TIME, for example count 3 gives 0 + 3 * 150 = 450 ms.
                            sendOfferSdp(peerConnection.getLocalDescription());
                        }
                    }
                }, (rtcMqttInfo.isSingle) ? SLEEP_TIME : SLEEP_FIRST + (rtcMqttInfo.count * SLEEP_TIME));
            }

            @Override
            public void onCreateFailure(String s) {
                LOG.e("setLocalDescription", "onCreateFailure", s);
            }

            @Override
            public void onSetFailure(String s) {
                LOG.e("setLocalDescription", "onSetFailure", s);
            }
        }, sessionDescription);
    }

    /**
     * Starts a new negotiation. Success leads to setLocalDescription and then the delayed send;
     * failures are only logged.
     */
    private void createOffer() {
        if(isClose) {
            return;
        }
        // Drops unsent candidates from an earlier negotiation so they are not sent after the new
        // offer.
        arrayIceCandidate.clear();
        peerConnection.createOffer(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                LOG.e("createOffer", "onCreateSuccess", rtcMqttInfo.cameraId);
                setLocalDescription(sessionDescription);
            }

            @Override
            public void onSetSuccess() {
                LOG.e("createOffer", "onSetSuccess", rtcMqttInfo.cameraId);
            }

            @Override
            public void onCreateFailure(String s) {
                LOG.e("createOffer", "onCreateFailure", s, rtcMqttInfo.cameraId);
            }

            @Override
            public void onSetFailure(String s) {
                LOG.e("createOffer", "onSetFailure", s);
            }
        }, mediaConstraintsVideo);
    }

    /**
     * Returns the live DebugTimes instance that the callbacks keep writing to.
     */
    protected DebugTimes getDebugTimes() {
        return times;
    }

    protected void setChangeStatus(RTCStatus state){
        if(rtcMqttInfo.rtcPlayer != null){
            this.rtcMqttInfo.rtcPlayer.setChangeStatus(state);
        }
    }

    /**
     * Callback set for connection events; this class calls only onPeerConnectionError, from
     * reportError.
     */
    public interface PeerConnectionEvents {
        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final RTCError description, final String errorType);

        void onLocalDescription(SessionDescription sessionDescription);
    }

    public void setPeerConnectionEvents(PeerConnectionEvents events) {
        this.events = events;
    }

    /**
     * These flags sit in rtcRealTimeInfo and reach the player with the next stats update.
     */
    public void setVisibleIcon(boolean isCloudIcon, boolean isRelayIcon) {
        rtcRealTimeInfo.isCloudIcon = isCloudIcon;
        rtcRealTimeInfo.isRelayIcon = isRelayIcon;
    }

    public void setMulti(boolean isMulti) {
        rtcRealTimeInfo.isMulti = isMulti;
    }

    /**
     * Calling this again does nothing. The flag is set on the caller's thread so callbacks stop at
     * once. Stopping stats, sending stop, closing MQTT and disposing the connection happen later
     * on the handler thread, in that order. The stats executor and the handler thread then end.
     */
    public void close() {

        if(isClose) {
            return;
        }
        // Set before anything is posted, so callbacks arriving while the teardown is queued
        // already return early.
        isClose = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stats stop first so a timer tick cannot query the connection while it is
                    // being disposed.
                    enableStatsEvents(false, 0);

                    if(rtcMqtt != null) {
                        rtcMqtt.sendStop();
                        rtcMqtt.close();
                    }

                    if (peerConnection != null) {
                        peerConnection.close();
                        peerConnection.dispose();
                        peerConnection = null;
                    }

                    if (audioSource != null) {
                        audioSource.dispose();
                        audioSource = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // shutdown lets an already queued getStats finish but accepts no new work;
                // quitSafely drops handler messages not yet due, such as a pending offer retry.
                executor.shutdown();
                handler.getLooper().quitSafely();
            }
        });
    }
}
