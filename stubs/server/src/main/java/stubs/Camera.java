// Stands in for one camera (or recorder) behind the cloud: its recordings, its login, and its MQTT side (connection state, commands, SUNAPI search, playback control, WebRTC signalling).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

/**
 * Every MQTT message is handled one at a time on the single worker thread, which also runs the
 * end-of-clip timers, so playbacks needs no lock. checkPassword and sessions() may be called from
 * other threads, so they rely on synchronized and a concurrent map instead.
 */
final class Camera implements MqttCallbackExtended {

    /** Wrong passwords in a row before the camera locks its account, and for how long. */
    static final int MAX_FAILURES = 5;
    static final int LOCK_SECONDS = 30;
    static final String UNAUTHORIZED = "Error, Unauthorized";
    /**
     * The text names the same 30 seconds as LOCK_SECONDS; change both together.
     */
    static final String LOCKED = "Error, account locked for 30 seconds.";
    /** Longest a played-back clip runs before the camera reports its end. */
    static final long MAX_CLIP_MS = 15000;

    /**
     * A clip takes two words at indexes (k + ch) % 5 and (k + ch + 2) % 5, which always differ.
     * For example, k = 1 on channel 1 gives "dog" and "package".
     */
    static final String[] KEYWORDS = {"person", "car", "dog", "cat", "package"};

    /** One clip on the camera's storage; the cloud keeps a copy until it is deleted there. */
    static final class Recording {
        final int id;
        final int channel;
        final Instant start;
        final int seconds;
        final boolean motion;
        final String[] keywords;
        final int confidence;
        /**
         * Volatile, so a change made on one thread is seen on the others without a lock.
         */
        volatile boolean deletedFromCloud;

        Recording(int id, int channel, Instant start, int seconds, boolean motion, String[] keywords, int confidence) {
            this.id = id;
            this.channel = channel;
            this.start = start;
            this.seconds = seconds;
            this.motion = motion;
            this.keywords = keywords;
            this.confidence = confidence;
        }

        /**
         * The timeline search uses this end instant in its overlap test.
         */
        Instant end() {
            return start.plusSeconds(seconds);
        }
    }

    /** Result of a password check: 200, 401 or 423. */
    enum Login { OK, WRONG, LOCKED }

    final String id;
    final int channels;
    final String user;
    final String password;
    final String firmware = "1.02.05";
    final String latestFirmware = "1.03.00";
    final List<Recording> recordings;

    /**
     * failures and lockedUntil are read and written only inside the synchronized checkPassword.
     */
    private int failures;
    private long lockedUntil;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Keyed by the reply topic, so each subdevice, user and topic kind has at most one playback.
     * It is touched only on the worker thread.
     */
    private final Map<String, Playback> playbacks = new HashMap<>();
    /** Open WebRTC sessions: reply topic (subdevice, user, live or playback) to the offer's tid. */
    private final Map<String, String> sessions = new java.util.concurrent.ConcurrentHashMap<>();
    /** While set, offers go unanswered (the camera's stream does not get through). */
    volatile boolean silent;
    /**
     * It is set by connect; reply and publish use it, so connect must run before any message can
     * be answered.
     */
    private MqttAsyncClient client;

    /** A playback session per reply topic: the pending end-of-clip report. */
    private static final class Playback {
        String tid;
        ScheduledFuture<?> end;
        long endsAt;
        /**
         * remainingMs is set on pause and used on resume. While paused, end is null.
         */
        long remainingMs;
    }

    /**
     * Channels: ids starting with "NVR" are 4-channel recorders, all others 1-channel cameras.
     * Recordings: per channel, 18 clips, the k-th (k = 1..18) starting 10 min + 4 h * (k - 1)
     * before the moment of creation (whole minutes), lasting 20 + 5 * (k % 5) s; odd k are
     * motion events, even k normal recording. Ids containing "BUSY" record 120 clips a channel,
     * one a minute (10 min + 1 min * (k - 1) before creation); ids containing "HOURLY" 72, 1 h apart.
     */
    Camera(String id, String user, String password, Instant created, int[] nextRecordingId) {
        this.id = id;
        // The test ignores case, so "nvr7" also gets 4 channels.
        this.channels = id.toUpperCase(Locale.ROOT).startsWith("NVR") ? 4 : 1;
        this.user = user;
        this.password = password;
        List<Recording> list = new ArrayList<>();
        // Start times are measured from the creation time cut down to the whole minute.
        Instant base = created.truncatedTo(ChronoUnit.MINUTES);
        boolean busy = id.toUpperCase(Locale.ROOT).contains("BUSY");
        boolean hourly = id.toUpperCase(Locale.ROOT).contains("HOURLY");
        // When an id contains both words, "BUSY" wins: 120 clips one minute apart.
        int count = busy ? 120 : hourly ? 72 : 18;
        Duration step = busy ? Duration.ofMinutes(1) : Duration.ofHours(hourly ? 1 : 4);
        for (int ch = 1; ch <= channels; ch++) {
            for (int k = 1; k <= count; k++) {
                // In the default case, k = 3 starts at base − 10 min − 8 h.
                Instant start = base.minus(Duration.ofMinutes(10)).minus(step.multipliedBy(k - 1));
                String[] words = {KEYWORDS[(k + ch) % KEYWORDS.length], KEYWORDS[(k + ch + 2) % KEYWORDS.length]};
                // The ids come from a shared one-element counter that is incremented after each
                // use, so cameras built with the same array never share an id. Length: k = 4 gives
                // 40 s and k = 5 gives 20 s. Confidence is 60 + (k·7) % 40, so it stays in 60–99;
                // k = 1 gives 67.
                list.add(new Recording(nextRecordingId[0]++, ch, start, 20 + 5 * (k % 5), k % 2 == 1, words, 60 + (k * 7) % 40));
            }
        }
        // The list is ordered oldest first across all channels, so ids are not in start order.
        list.sort((a, b) -> a.start.compareTo(b.start));
        this.recordings = Collections.unmodifiableList(list);
    }

    /**
     * The same counter serves the checkPassword command and stream offers. The fifth wrong
     * password in a row returns LOCKED at once and resets the count. While locked, even the right
     * password gets LOCKED. Once the lock expires, counting starts again from zero.
     */
    synchronized Login checkPassword(String givenUser, String givenPassword) {
        long now = System.currentTimeMillis();
        if (now < lockedUntil) {
            return Login.LOCKED;
        }
        if (user.equals(givenUser) && password.equals(givenPassword)) {
            failures = 0;
            return Login.OK;
        }
        if (++failures >= MAX_FAILURES) {
            failures = 0;
            lockedUntil = now + LOCK_SECONDS * 1000L;
            return Login.LOCKED;
        }
        return Login.WRONG;
    }

    // ------------------------------------------------------------------ MQTT side

    /** Connects to the broker with the cameras' own credentials and stays connected. */
    void connect(String brokerUri, String brokerUser, String brokerPassword, SSLSocketFactory tls) throws MqttException {
        // The session is clean and reconnect is automatic, so subscriptions do not survive a
        // reconnect. connectComplete subscribes again after every connect.
        client = new MqttAsyncClient(brokerUri, "camera-" + id, new MemoryPersistence());
        client.setCallback(this);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(brokerUser);
        options.setPassword(brokerPassword.toCharArray());
        options.setSocketFactory(tls);
        options.setAutomaticReconnect(true);
        options.setCleanSession(true);
        options.setMaxInflight(1000);
        // The connect is asynchronous; a first-attempt failure is only logged.
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken token) {
            }

            @Override
            public void onFailure(IMqttToken token, Throwable e) {
                System.err.println("camera " + id + " could not reach the broker: " + e);
            }
        });
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        try {
            // Each '+' matches exactly one topic level, the subdevice and the user, so one
            // subscription covers every viewer of every channel.
            String in = "hummingbird/devices/" + id + "/subdevices/+/users/+/";
            // Requests and answers go at QoS 0, so no PUBACK for them is in flight when the app disconnects:
            // moquette 0.17 releases a session's in-flight messages on disconnect without removing them, and a
            // PUBACK read after the DISCONNECT releases the same message again, which stops that session loop.
            // The retained state below stays QoS 1, since a retained QoS 0 publish clears the retained message.
            client.subscribe(new String[] {in + "command", in + "live", in + "playback"}, new int[] {0, 0, 0});
            // The state always reports the device and all of its channels ONLINE.
            JsonObject message = new JsonObject();
            message.addProperty("device", "ONLINE");
            message.addProperty("maxChannel", channels);
            JsonArray subs = new JsonArray();
            for (int ch = 1; ch <= channels; ch++) {
                JsonObject sub = new JsonObject();
                sub.addProperty("channel", ch);
                sub.addProperty("status", "ONLINE");
                subs.add(sub);
            }
            message.add("subdevices", subs);
            JsonObject state = new JsonObject();
            state.addProperty("command", "connection");
            state.addProperty("type", "status");
            state.add("message", message);
            // The message is retained, so any client that subscribes later still receives the
            // current connection state.
            client.publish("devices/" + id + "/connection", gson.toJson(state).getBytes(StandardCharsets.UTF_8), 1, true);
        } catch (MqttException e) {
            System.err.println("camera " + id + ": " + e);
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        System.err.println("camera " + id + " lost the broker: " + cause);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        String payload = new String(message.getPayload(), StandardCharsets.UTF_8);
        // Handling is handed to the worker so the MQTT callback thread never blocks, and messages
        // are processed strictly in arrival order.
        worker.execute(() -> {
            try {
                handle(topic, payload);
            } catch (RuntimeException e) {
                System.err.println("camera " + id + " could not handle " + topic + ": " + e);
            }
        });
    }

    /** topic = hummingbird/devices/<id>/subdevices/<sub>/users/<user>/<kind>; replies go to the same path without "hummingbird/". */
    private void handle(String topic, String payload) {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(payload);
        } catch (RuntimeException e) {
            // Unparseable payloads, and payloads that are not JSON objects, are dropped without a
            // reply.
            return;
        }
        if (!parsed.isJsonObject()) {
            return;
        }
        JsonObject req = parsed.getAsJsonObject();
        // Levels: 2 is the camera id, 4 the subdevice, 6 the user and 7 the kind. In the reply
        // topic everything shifts down by one.
        String[] parts = topic.split("/");
        String replyTopic = topic.substring("hummingbird/".length());
        String kind = parts[7];
        String command = str(req, "command");
        String type = str(req, "type");
        String tid = str(req, "tid");
        // A missing or non-object message becomes an empty object, so the later str lookups yield
        // null instead of failing.
        JsonObject msg = req.has("message") && req.get("message").isJsonObject() ? req.getAsJsonObject("message") : new JsonObject();

        // On the command topic the command field chooses the action. On live and playback topics
        // only the type field counts: offer or stop.
        if ("command".equals(kind)) {
            if ("checkPassword".equals(command)) {
                Login login = checkPassword(str(msg, "id"), str(msg, "password"));
                if (login == Login.OK) {
                    reply(replyTopic, tid, command, type, 200, "Success", null);
                } else {
                    // 423 means locked and 401 means a wrong user or password.
                    reply(replyTopic, tid, command, type, login == Login.LOCKED ? 423 : 401, login == Login.LOCKED ? LOCKED : UNAUTHORIZED, null);
                }
            } else if ("sunapi25".equals(command)) {
                sunapi(replyTopic, tid, command, type, str(msg, "uri"));
            } else if ("live".equals(command)) {
                // Live play and stop are acknowledged but keep no state; any other type gets 604.
                reply(replyTopic, tid, command, type, "play".equals(type) || "stop".equals(type) ? 200 : 604, null, null);
            } else if ("playback".equals(command)) {
                playback(replyTopic, tid, type, msg);
            }
        } else if ("offer".equals(type)) {
            // Silent cameras send nothing back, not even an error.
            if (!silent) {
                offer(replyTopic, tid, command, msg);
            }
        } else if ("stop".equals(type) && tid != null) {
            // the viewer left: its session ends
            sessions.remove(replyTopic, tid);
        }
        // candidates from the app are taken silently
    }

    private void reply(String topic, String tid, String command, String type, int code, String text, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("responseCode", code);
        // A null text becomes "Success" for 200 and "Error" for every other code.
        message.addProperty("responseMessage", text != null ? text : code == 200 ? "Success" : "Error");
        if (data != null) {
            message.add("responseData", data);
        }
        JsonObject out = new JsonObject();
        out.addProperty("tid", tid);
        out.addProperty("command", command);
        out.addProperty("type", type);
        out.add("message", message);
        publish(topic, out);
    }

    private void publish(String topic, JsonObject body) {
        try {
            // Replies go at QoS 0 and are not retained.
            client.publish(topic, gson.toJson(body).getBytes(StandardCharsets.UTF_8), 0, false);
        } catch (MqttException e) {
            System.err.println("camera " + id + " publish " + topic + ": " + e);
        }
    }

    // ------------------------------------------------------------------ SUNAPI recording search

    /** recording.cgi?msubmenu=calendarsearch|timeline&action=view&...; ChannelIDList is 0-based. */
    private void sunapi(String topic, String tid, String command, String type, String uri) {
        // Any CGI other than recording.cgi is answered with 608.
        if (uri == null || !uri.startsWith("recording.cgi")) {
            reply(topic, tid, command, type, 608, "Feature not implemented or not supported", null);
            return;
        }
        Map<String, String> p = new HashMap<>();
        int q = uri.indexOf('?');
        if (q >= 0) {
            // Pairs without '=', or with an empty name, are skipped. A repeated name keeps its
            // last value. URLDecoder also turns '+' into a space.
            for (String pair : uri.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        String submenu = p.get("msubmenu");
        // The submenu itself is checked only later, so a bad action or a missing channel takes
        // precedence and gets 603.
        if (!"view".equals(p.get("action")) || p.get("ChannelIDList") == null) {
            reply(topic, tid, command, type, 603, "Missing required parameter", null);
            return;
        }
        int ch0;
        try {
            // Only a single number is accepted; a list such as "0,1" fails to parse and gets 604.
            ch0 = Integer.parseInt(p.get("ChannelIDList"));
        } catch (NumberFormatException e) {
            reply(topic, tid, command, type, 604, "Invalid value", null);
            return;
        }
        // the subdevice the request was sent to (chNN) answers for its own channel only
        if (ch0 < 0 || ch0 >= channels || ch0 + 1 != Integer.parseInt(topic.split("/")[3].replaceAll("\\D", ""))) {
            reply(topic, tid, command, type, 604, "Invalid value", null);
            return;
        }
        // The JVM's default zone decides which calendar day a clip falls on.
        ZoneId zone = ZoneId.systemDefault();
        JsonObject data = new JsonObject();
        if ("calendarsearch".equals(submenu)) {
            YearMonth month;
            try {
                // YearMonth.parse expects the yyyy-MM form; anything else gets 604.
                month = YearMonth.parse(p.get("Month"));
            } catch (RuntimeException e) {
                reply(topic, tid, command, type, 604, "Invalid value", null);
                return;
            }
            // The result holds one character per day of the month, and a day is '1' when any clip
            // on this channel starts on it. For example, a clip starting on day 5 sets index 4 of
            // a 30-character string.
            char[] days = new char[month.lengthOfMonth()];
            java.util.Arrays.fill(days, '0');
            for (Recording r : recordings) {
                LocalDate day = r.start.atZone(zone).toLocalDate();
                if (r.channel == ch0 + 1 && YearMonth.from(day).equals(month)) {
                    days[day.getDayOfMonth() - 1] = '1';
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("Channel", ch0);
            result.addProperty("Result", new String(days));
            JsonArray results = new JsonArray();
            results.add(result);
            data.add("CalenderSearchResults", results);
        } else if ("timeline".equals(submenu)) {
            Instant from = Times.parse(p.get("FromDate"));
            Instant to = Times.parse(p.get("ToDate"));
            // If Times.parse gives null for either bound, the reply is 603.
            if (from == null || to == null) {
                reply(topic, tid, command, type, 603, "Missing required parameter", null);
                return;
            }
            // The type defaults to All. Any value other than All, MotionDetection or Normal
            // matches nothing, giving an empty list with 200.
            String wanted = p.getOrDefault("Type", "All");
            JsonArray list = new JsonArray();
            for (Recording r : recordings) {
                String rType = r.motion ? "MotionDetection" : "Normal";
                // Clips that overlap the range are kept. A clip ending exactly at FromDate is left
                // out; one starting exactly at ToDate is kept.
                if (r.channel == ch0 + 1 && r.end().isAfter(from) && !r.start.isAfter(to)
                        && ("All".equals(wanted) || wanted.equals(rType))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("Result", r.id);
                    item.addProperty("StartTime", Times.device(r.start));
                    item.addProperty("EndTime", Times.device(r.end()));
                    item.addProperty("Type", rType);
                    list.add(item);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty("Channel", ch0);
            result.add("Results", list);
            JsonArray results = new JsonArray();
            results.add(result);
            data.add("TimeLineSearchResults", results);
        } else {
            reply(topic, tid, command, type, 600, "Invalid submenu", null);
            return;
        }
        reply(topic, tid, command, type, 200, "Success", data);
    }

    // ------------------------------------------------------------------ playback control

    /** play / pause / resume / stop; a played clip ends by itself with a "stop" whose tid carries "Finifhed". */
    private void playback(String topic, String tid, String type, JsonObject msg) {
        Playback pb = playbacks.get(topic);
        switch (type == null ? "" : type) {
            // Any pending end of the previous clip is cancelled before the new request is
            // validated.
            case "play": {
                if (pb != null && pb.end != null) {
                    pb.end.cancel(false);
                }
                Instant from = Times.parse(str(msg, "starttime"));
                Instant to = Times.parse(str(msg, "endtime"));
                if (from == null || to == null || !to.isAfter(from)) {
                    reply(topic, tid, "playback", type, 604, "Invalid value", null);
                    return;
                }
                pb = new Playback();
                pb.tid = tid;
                playbacks.put(topic, pb);
                reply(topic, tid, "playback", type, 200, null, null);
                // The clip's run time is capped at MAX_CLIP_MS: a 60 s range ends after 15 s, an 8
                // s range after 8 s.
                scheduleEnd(topic, pb, Math.min(Duration.between(from, to).toMillis(), MAX_CLIP_MS));
                return;
            }
            case "pause":
                // Pause needs a scheduled end. What is left of the clip is taken from endsAt and
                // never goes below zero.
                if (pb == null || pb.end == null) {
                    reply(topic, tid, "playback", type, 604, "Nothing is playing", null);
                    return;
                }
                pb.end.cancel(false);
                pb.end = null;
                pb.remainingMs = Math.max(0, pb.endsAt - System.currentTimeMillis());
                reply(topic, tid, "playback", type, 200, null, null);
                return;
            case "resume":
                // Resume is accepted only while paused, that is, when an entry exists with no
                // scheduled end.
                if (pb == null || pb.end != null) {
                    reply(topic, tid, "playback", type, 604, "Nothing is paused", null);
                    return;
                }
                reply(topic, tid, "playback", type, 200, null, null);
                scheduleEnd(topic, pb, pb.remainingMs);
                return;
            case "stop":
                // Stop always answers 200 with type "stop", even when nothing is playing.
                if (pb != null && pb.end != null) {
                    pb.end.cancel(false);
                }
                playbacks.remove(topic);
                reply(topic, tid, "playback", "stop", 200, null, null);
                return;
            default:
                // This branch also covers a null type, which then goes back as null in the reply.
                reply(topic, tid, "playback", type, 604, "Invalid value", null);
        }
    }

    private void scheduleEnd(String topic, Playback pb, long ms) {
        pb.endsAt = System.currentTimeMillis() + ms;
        // The delay is at least 1000 ms, so a clip resumed with 200 ms left ends about 1 s later.
        pb.end = worker.schedule(() -> {
            // This identity check makes a task belonging to a stopped or replaced playback do
            // nothing, even if it already started before cancel(false) was called.
            if (playbacks.get(topic) == pb) {
                playbacks.remove(topic);
                reply(topic, pb.tid + "-Finifhed", "playback", "stop", 200, "Finifhed", null);
            }
        }, Math.max(ms, 1000), TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ WebRTC signalling

    /** Checks the stream login, then answers the offer's SDP and sends two candidates. */
    private void offer(String topic, String tid, String command, JsonObject msg) {
        // Wrong passwords here count toward the same lockout as the checkPassword command.
        Login login = checkPassword(str(msg, "id"), str(msg, "password"));
        String sdp = str(msg, "sdp");
        JsonObject message = new JsonObject();
        if (login != Login.OK) {
            message.addProperty("responseCode", login == Login.LOCKED ? 423 : 401);
            message.addProperty("responseMessage", login == Login.LOCKED ? LOCKED : UNAUTHORIZED);
        } else if (sdp == null || !sdp.contains("m=")) {
            message.addProperty("responseCode", 400);
            message.addProperty("responseMessage", "Offer without media");
        } else {
            message.addProperty("sdp", answer(sdp));
            message.addProperty("responseCode", 200);
            // opened before the answer goes out, so the session is listed once the app plays;
            // a new offer for the same subdevice and user replaces the session before it
            sessions.put(topic, tid);
        }
        JsonObject out = new JsonObject();
        out.addProperty("type", "answer");
        out.addProperty("tid", tid);
        out.addProperty("command", command);
        out.add("message", message);
        publish(topic, out);
        // Candidates follow only a successful answer.
        if (login != Login.OK || !message.has("sdp")) {
            return;
        }
        String mid = firstMid(sdp);
        // The UDP port is 50000 plus |hashCode % 1000|, so it stays in 50000–50999 and is fixed
        // per camera id.
        String[] candidates = {
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (50000 + Math.abs(id.hashCode() % 1000)) + " typ host generation 0",
                "candidate:2 1 tcp 1518280447 127.0.0.1 9 typ host tcptype active generation 0"};
        for (String c : candidates) {
            JsonObject cand = new JsonObject();
            cand.addProperty("candidate", c);
            cand.addProperty("sdpMid", mid);
            // Both candidates are tied to the first media section: its mid, at index 0.
            cand.addProperty("sdpMLineIndex", 0);
            JsonObject cm = new JsonObject();
            cm.add("candidate", cand);
            JsonObject co = new JsonObject();
            co.addProperty("type", "candidate");
            co.addProperty("tid", tid);
            co.addProperty("command", command);
            co.add("message", cm);
            publish(topic, co);
        }
    }

    /** An answer with the offer's media sections: same mids and payloads, directions turned round. */
    private String answer(String offer) {
        // The ICE credentials and the fingerprint all derive from the camera id, so every answer
        // from this camera carries the same values. The fingerprint takes all 64 hex characters as
        // 32 uppercase pairs joined by ':'.
        String ufrag = hex(id + "u").substring(0, 8);
        String pwd = hex(id + "p").substring(0, 24);
        StringBuilder fp = new StringBuilder();
        String h = hex(id + "f");
        for (int i = 0; i < 64; i += 2) {
            fp.append(i == 0 ? "" : ":").append(h.substring(i, i + 2).toUpperCase(Locale.ROOT));
        }
        // media sections of the offer, each a list of its lines, the m= line first
        List<List<String>> sections = new ArrayList<>();
        // Session-level lines before the first m= line are dropped, blank lines are skipped and
        // the rest are trimmed.
        for (String l : offer.split("\r?\n")) {
            if (l.startsWith("m=")) {
                sections.add(new ArrayList<>());
            }
            if (!sections.isEmpty() && !l.isEmpty()) {
                sections.get(sections.size() - 1).add(l.trim());
            }
        }
        List<String> mids = new ArrayList<>();
        StringBuilder media = new StringBuilder();
        for (List<String> lines : sections) {
            // Without an a=mid line, the section's index is used as its mid.
            String mid = String.valueOf(mids.size());
            String direction = "sendonly";
            List<String> formats = new ArrayList<>();
            for (String l : lines) {
                if (l.startsWith("a=mid:")) {
                    mid = l.substring(6);
                } else if (l.equals("a=sendonly")) {
                    direction = "recvonly";
                } else if (l.equals("a=sendrecv") || l.equals("a=inactive")) {
                    direction = l.substring(2);
                } else if (l.startsWith("a=rtpmap:") || l.startsWith("a=fmtp:") || l.startsWith("a=sctp-port:")) {
                    formats.add(l);
                }
            }
            mids.add(mid);
            // The m= line is copied exactly, so the answer keeps the offer's port and payload
            // list. setup:active makes this side open the DTLS connection.
            media.append(lines.get(0)).append("\r\nc=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(ufrag).append("\r\n")
                    .append("a=ice-pwd:").append(pwd).append("\r\n")
                    .append("a=fingerprint:sha-256 ").append(fp).append("\r\n")
                    .append("a=setup:active\r\na=mid:").append(mid).append("\r\n");
            // Data-channel sections get neither a direction nor rtcp-mux.
            if (!lines.get(0).startsWith("m=application")) {
                media.append("a=").append(direction).append("\r\na=rtcp-mux\r\n");
            }
            for (String l : formats) {
                media.append(l).append("\r\n");
            }
        }
        // The hash is widened to long before Math.abs, so Integer.MIN_VALUE still gives a positive
        // session id. The BUNDLE group lists every mid in offer order.
        return "v=0\r\no=- " + Math.abs((long) id.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE " + String.join(" ", mids) + "\r\n" + media;
    }

    /** The open sessions as "<subdevice>/<user>/<live|playback>". */
    Map<String, Object> sessions() {
        List<String> open = new ArrayList<>();
        for (String topic : sessions.keySet()) {
            String[] parts = topic.split("/");
            // For example, "devices/X/subdevices/ch01/users/u1/live" is listed as "ch01/u1/live".
            open.add(parts[3] + "/" + parts[5] + "/" + parts[6]);
        }
        Collections.sort(open);
        Map<String, Object> out = new java.util.LinkedHashMap<>();
        out.put("sessions", open);
        return out;
    }

    private static String firstMid(String sdp) {
        for (String l : sdp.split("\r?\n")) {
            if (l.startsWith("a=mid:")) {
                return l.substring(6).trim();
            }
        }
        // Without any a=mid line, "0" is used, which matches the default mid that answer gives the
        // first section.
        return "0";
    }

    private static String hex(String s) {
        try {
            // SHA-256 support is required on every Java platform, so the catch only wraps what
            // cannot normally happen. The result is 64 lowercase hex characters.
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing keys, JSON null, objects and arrays all give null; numbers and booleans come
        // back as text, so 5 becomes "5".
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? null : e.getAsString();
    }
}
