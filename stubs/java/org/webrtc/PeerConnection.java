// Stand-in for the WebRTC library (org.webrtc): pure Java, no native code; video frames are generated.
package org.webrtc;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

// Offer/answer and ICE are played out in order on one signalling thread per connection. No packet
// is sent: once an answer is set, ICE reports CHECKING then CONNECTED and a remote stream whose
// video track generates frames is added.
public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { GATHERING, COMPLETE }

    /**
     * The library has more signalling states, including a remote-offer state; only these two are
     * reachable here, since remote offers are refused.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER }

    /**
     * Each policy enum holds one of the library's several values, and the RTCConfiguration fields
     * other than iceServers have no effect here.
     */
    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_ONCE }

    public enum KeyType { ECDSA }

    public enum TcpCandidatePolicy { DISABLED }

    public enum CandidateNetworkPolicy { ALL }

    public enum IceTransportsType { ALL }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public int iceConnectionReceivingTimeout = -1;
        public KeyType keyType;
        public TcpCandidatePolicy tcpCandidatePolicy;
        public CandidateNetworkPolicy candidateNetworkPolicy;
        public IceTransportsType iceTransportsType;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();
    }

    private static final String MID = "video";

    private final RTCConfiguration config;
    private final Observer observer;
    private final ExecutorService signaling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PeerConnection-signaling");
        t.setDaemon(true);
        return t;
    });
    private final String iceUfrag = randomToken(4);
    private final String icePwd = randomToken(24);
    private final List<IceCandidate> localCandidates = new CopyOnWriteArrayList<>();
    private final List<IceCandidate> remoteCandidates = new CopyOnWriteArrayList<>();
    private volatile SignalingState signalingState = SignalingState.STABLE;
    private volatile IceConnectionState iceState = IceConnectionState.NEW;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile VideoTrack remoteVideoTrack;
    private volatile boolean closed;

    /**
     * The constraints argument is dropped, whereas the library applies it to the connection.
     */
    PeerConnection(RTCConfiguration config, MediaConstraints constraints, Observer observer) {
        this.config = config;
        this.observer = observer;
    }

    public IceConnectionState iceConnectionState() {
        return iceState;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    /**
     * The stream is neither stored nor sent, unlike the library, which attaches its tracks; only
     * whether the connection is open is reported.
     */
    public boolean addStream(MediaStream stream) {
        return !closed;
    }

    public void createOffer(final SdpObserver sdpObserver, MediaConstraints offerConstraints) {
        // Offer constraints and added streams are ignored: the offer always has one receive-only
        // video section with VP8 and H264 and no audio, whereas the library derives it from the
        // tracks and constraints.
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildOffer())));
    }

    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            // Unlike the library, a local answer is refused, so this side can only be the offerer.
            if (sdp.type != SessionDescription.Type.OFFER) {
                sdpObserver.onSetFailure("Only a local offer can be set");
                return;
            }
            localDescription = withCandidates(sdp);
            signalingState = SignalingState.HAVE_LOCAL_OFFER;
            observer.onSignalingChange(signalingState);
            sdpObserver.onSetSuccess();
            if (localCandidates.isEmpty()) {
                gatherCandidates();
            }
        });
    }

    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            // Only a remote answer to a local offer is taken; the library also accepts a remote
            // offer in the stable state.
            if (sdp.type != SessionDescription.Type.ANSWER || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState.name());
                return;
            }
            // The SDP is checked only for its leading v=0 line, not parsed as the library does.
            if (sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                return;
            }
            remoteDescription = sdp;
            for (String line : sdp.description.split("\r?\n")) {
                if (line.startsWith("a=candidate:")) {
                    remoteCandidates.add(new IceCandidate(MID, 0, line.substring(2)));
                }
            }
            signalingState = SignalingState.STABLE;
            observer.onSignalingChange(signalingState);
            sdpObserver.onSetSuccess();
            if (iceState == IceConnectionState.NEW) {
                setIceState(IceConnectionState.CHECKING);
                setIceState(IceConnectionState.CONNECTED);
            }
            if (remoteVideoTrack == null && sdp.description.contains("m=video")) {
                MediaStream stream = new MediaStream("default");
                remoteVideoTrack = new VideoTrack("defaultv0");
                stream.videoTracks.add(remoteVideoTrack);
                observer.onAddStream(stream);
            }
        });
    }

    public boolean addIceCandidate(final IceCandidate candidate) {
        if (closed) {
            return false;
        }
        // The candidate is only kept for the stats; no connectivity check is run with it.
        post(() -> remoteCandidates.add(candidate));
        return true;
    }

    /**
     * Reports are built from the generated frames and stored candidates, not from measured
     * traffic.
     */
    public boolean getStats(final StatsObserver statsObserver, final MediaStreamTrack track) {
        if (closed) {
            return false;
        }
        post(() -> statsObserver.onComplete(buildStats(track)));
        return true;
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (remoteVideoTrack != null) {
            remoteVideoTrack.dispose();
        }
        iceState = IceConnectionState.CLOSED;
        try {
            signaling.execute(() -> observer.onIceConnectionChange(IceConnectionState.CLOSED));
        } catch (RejectedExecutionException e) {
            // already disposed
        }
    }

    /**
     * Beyond closing, only the signalling thread is stopped; there are no native objects to free
     * as in the library.
     */
    public void dispose() {
        close();
        signaling.shutdown();
    }

    // Runs a step on the signalling thread; steps queued before close() are dropped.
    private void post(final Runnable step) {
        try {
            signaling.execute(() -> {
                if (!closed) {
                    step.run();
                }
            });
        } catch (RejectedExecutionException e) {
            // disposed
        }
    }

    private void setIceState(IceConnectionState state) {
        iceState = state;
        observer.onIceConnectionChange(state);
    }

    // A host candidate per local IPv4 address and, when a STUN/TURN server is configured, a
    // server-reflexive one. No STUN request is made: the mapped address is taken to be the host's.
    private void gatherCandidates() {
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        boolean hasServer = false;
        if (config != null && config.iceServers != null) {
            for (IceServer server : config.iceServers) {
                hasServer |= server.uri != null && (server.uri.startsWith("stun:") || server.uri.startsWith("turn:") || server.uri.startsWith("turns:"));
            }
        }
        SecureRandom random = new SecureRandom();
        int foundation = 1;
        List<IceCandidate> gathered = new ArrayList<>();
        for (String address : localAddresses()) {
            int port = 49152 + random.nextInt(16000);
            gathered.add(new IceCandidate(MID, 0, "candidate:" + (foundation++) + " 1 udp 2122260223 " + address + " " + port
                    + " typ host generation 0 ufrag " + iceUfrag + " network-id 1"));
            if (hasServer) {
                gathered.add(new IceCandidate(MID, 0, "candidate:" + (foundation++) + " 1 udp 1686052607 " + address + " " + (port + 1)
                        + " typ srflx raddr " + address + " rport " + port + " generation 0 ufrag " + iceUfrag + " network-id 1"));
            }
        }
        for (IceCandidate candidate : gathered) {
            localCandidates.add(candidate);
            localDescription = withCandidates(localDescription);
            observer.onIceCandidate(candidate);
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    private static List<String> localAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (addresses.isEmpty()) {
            addresses.add("127.0.0.1");
        }
        return addresses;
    }

    // The local description as set, with the gathered candidates listed under its media section.
    private SessionDescription withCandidates(SessionDescription sdp) {
        StringBuilder text = new StringBuilder();
        for (String line : sdp.description.split("\r\n")) {
            if (!line.startsWith("a=candidate:") && !line.equals("a=end-of-candidates") && !line.isEmpty()) {
                text.append(line).append("\r\n");
            }
        }
        for (IceCandidate candidate : localCandidates) {
            text.append("a=").append(candidate.sdp).append("\r\n");
        }
        return new SessionDescription(sdp.type, text.toString());
    }

    private String buildOffer() {
        String crlf = "\r\n";
        return "v=0" + crlf
                + "o=- " + (new SecureRandom().nextLong() & Long.MAX_VALUE) + " 2 IN IP4 127.0.0.1" + crlf
                + "s=-" + crlf
                + "t=0 0" + crlf
                + "a=group:BUNDLE " + MID + crlf
                + "a=msid-semantic: WMS" + crlf
                + "m=video 9 UDP/TLS/RTP/SAVPF 100 96" + crlf
                + "c=IN IP4 0.0.0.0" + crlf
                + "a=rtcp:9 IN IP4 0.0.0.0" + crlf
                + "a=ice-ufrag:" + iceUfrag + crlf
                + "a=ice-pwd:" + icePwd + crlf
                + "a=fingerprint:sha-256 " + fingerprint() + crlf
                + "a=setup:actpass" + crlf
                + "a=mid:" + MID + crlf
                + "a=recvonly" + crlf
                + "a=rtcp-mux" + crlf
                + "a=rtpmap:100 VP8/90000" + crlf
                + "a=rtcp-fb:100 nack" + crlf
                + "a=rtpmap:96 H264/90000" + crlf
                + "a=rtcp-fb:96 nack" + crlf
                + "a=fmtp:96 level-asymmetry-allowed=1;packetization-mode=1;profile-level-id=42e01f" + crlf;
    }

    // There is no DTLS certificate; the fingerprint is the hash of this connection's ICE password.
    private String fingerprint() {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(icePwd.getBytes("UTF-8"));
            StringBuilder text = new StringBuilder();
            for (byte b : hash) {
                text.append(text.length() > 0 ? ":" : "").append(String.format("%02X", b));
            }
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private StatsReport[] buildStats(MediaStreamTrack track) {
        double now = System.currentTimeMillis();
        List<StatsReport> reports = new ArrayList<>();
        VideoTrack video = remoteVideoTrack;
        // Bytes are counted as if each generated frame had been sent coded at 1/20 of its luma size.
        int bytes = (video != null ? video.framesSent : 0) * (VideoTrack.WIDTH * VideoTrack.HEIGHT / 20);
        if (video != null && (track == null || track == video)) {
            int fps = video.currentFrameRate();
            reports.add(new StatsReport("ssrc_1_recv", "ssrc", now, new StatsReport.Value[] {
                    value("googFrameRateReceived", fps),
                    value("googFrameRateDecoded", fps),
                    value("googFrameRateOutput", fps),
                    value("googFrameWidthReceived", VideoTrack.WIDTH),
                    value("googFrameHeightReceived", VideoTrack.HEIGHT),
                    value("packetsReceived", (bytes + 1199) / 1200),
                    value("packetsLost", 0),
                    value("bytesReceived", bytes)}));
        }
        IceCandidate local = localCandidates.isEmpty() ? null : localCandidates.get(0);
        IceCandidate remote = remoteCandidates.isEmpty() ? null : remoteCandidates.get(0);
        boolean active = iceState == IceConnectionState.CONNECTED || iceState == IceConnectionState.COMPLETED;
        reports.add(new StatsReport("Conn-" + MID + "-1-0", "googCandidatePair", now, new StatsReport.Value[] {
                value("googActiveConnection", active),
                value("googTransportType", "udp"),
                value("googLocalCandidateType", candidateType(local)),
                value("googRemoteCandidateType", candidateType(remote)),
                value("googLocalAddress", candidateAddress(local)),
                value("googRemoteAddress", candidateAddress(remote)),
                value("bytesReceived", bytes)}));
        return reports.toArray(new StatsReport[0]);
    }

    private static StatsReport.Value value(String name, Object value) {
        return new StatsReport.Value(name, String.valueOf(value));
    }

    // "candidate:F 1 udp PRIORITY IP PORT typ TYPE ..." -> fields 4, 5 and 7.
    private static String[] candidateFields(IceCandidate candidate) {
        String[] fields = candidate == null ? new String[0] : candidate.sdp.split(" ");
        return fields.length >= 8 ? fields : null;
    }

    private static String candidateType(IceCandidate candidate) {
        String[] fields = candidateFields(candidate);
        if (fields == null) {
            return "";
        }
        switch (fields[7]) {
            case "host":
                return "local";
            case "srflx":
                return "stun";
            default:
                return fields[7];
        }
    }

    private static String candidateAddress(IceCandidate candidate) {
        String[] fields = candidateFields(candidate);
        return fields == null ? "" : fields[4] + ":" + fields[5];
    }

    private static String randomToken(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
        SecureRandom random = new SecureRandom();
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < length; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        return token.toString();
    }
}
