// Stands in for the cloud HTTPS API (auth, config, users, devices, cloud recordings, storage, timelapse, plans, board, TURN), keeping all state in memory.
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's HTTPS API from in-memory maps, behind one lock. handle passes each request to
 * route, which picks a handler by method and path; handlers check the bearer token with auth and
 * their inputs with need, number and channel, then either return a value that becomes the JSON
 * body or throw Fail, which handle turns into {"message": name} with its status. Accounts and
 * tokens come from createUser and token. addDevice links a user to a Camera, creating the camera
 * and reporting it through cameraStarted the first time its id is seen, and can attach a plan. The
 * recording listing, deletion, download, search, timelapse and plan-usage endpoints read
 * recordings through cloudVideos, so a plan's channel set and each recording's deletedFromCloud
 * flag decide what they see; download links point back into the storage map.
 */
final class CloudApi {

    /**
     * Wrong passwords in a row in token that lock the account. The counter goes back to 0 both on
     * a good login and when the lock is set, so counting starts again from 1 after a lock.
     */
    static final int LOGIN_FAILURES = 5;
    /**
     * Length of the account lock. locked() reports it rounded up to whole seconds, so 30000 ms is
     * sent as "30".
     */
    static final int LOGIN_LOCK_SECONDS = 30;
    /**
     * Access-token lifetime. It is also sent as expires_in and sets the expiry of the TURN user
     * name.
     */
    static final long TOKEN_TTL_SECONDS = 86400;
    /**
     * Events per page of the groupby=noday listing; the event just past the page gives
     * nextTimestamp.
     */
    static final int VIDEO_PAGE = 5;
    /**
     * Timelapse jobs per user and device per local calendar day in the system time zone. madeToday
     * counts every job, on any channel and in any state.
     */
    static final int TIMELAPSE_PER_DAY = 3;
    /** Statuses the app's HttpExecutor maps for each error name it knows (ErrorHandler). */
    private static final Map<String, Integer> STATUS = Map.ofEntries(
            Map.entry("InvalidTokenError", 401), Map.entry("MissingParameterError", 409),
            Map.entry("InvalidArgumentError", 409), Map.entry("UserNotExists", 404),
            Map.entry("InvalidPasswordError", 401), Map.entry("NotAuthorizedDevice", 403),
            Map.entry("UserAlreadyExists", 409), Map.entry("DeviceAlreadyExists", 409),
            Map.entry("SubscriptionNotExists", 404), Map.entry("ExceedSubscriptionLimit", 403),
            Map.entry("DeviceNotExists", 404), Map.entry("ResourceNotFound", 404),
            Map.entry("ExceedTimelapseLimit", 403), Map.entry("LessThanMinimumVideo", 412),
            Map.entry("TimelapseNotFoundError", 404), Map.entry("TimelapseInProgress", 404));

    /** An error answer: {"message": name} with its status. */
    static final class Fail extends RuntimeException {
        final int status;

        /**
         * The message is the error name, sent as the body's message. The four-argument super call
         * turns off suppression and stack-trace capture, so each failed request throws cheaply.
         */
        Fail(int status, String message) {
            super(message, null, false, false);
            this.status = status;
        }
    }

    /**
     * name must be a key of STATUS, because the status is looked up there and unboxed to int.
     */
    static Fail fail(String name) {
        return new Fail(STATUS.get(name), name);
    }

    /** 423: the message is the wait in seconds. */
    static Fail locked(long millis) {
        // (millis + 999) / 1000 rounds up, so 1 ms left reports "1" and 30000 ms reports "30"; a
        // wait of zero is never reported while the lock holds.
        return new Fail(423, String.valueOf((millis + 999) / 1000));
    }

    /**
     * An account, stored in users under key(email). email keeps the case given at sign-up, and
     * that exact string is what sessions, refresh tokens, owners, plans and timelapses record.
     */
    static final class User {
        String email;
        String password;
        /**
         * Set only by markVerified; token reports it as userStatus "active" or "unverified".
         */
        boolean verified;
        int failures;
        /**
         * Epoch milliseconds; token refuses every login, even with the right password, until this
         * time passes.
         */
        long lockedUntil;
        /**
         * One token per mobileOs value; a later token for the same OS replaces the earlier one.
         */
        final Map<String, String> pushTokens = new HashMap<>();
        /** In the user's device order. */
        LinkedHashMap<String, Device> devices = new LinkedHashMap<>();
    }

    /**
     * One user's link to a Camera, holding that user's names, channel order and push switch. The
     * Camera object stays in cameras after the link is removed.
     */
    static final class Device {
        Camera camera;
        String nickname;
        /**
         * Index i holds the name of channel i + 1.
         */
        String[] subNicknames;
        /**
         * Channel numbers in display order, 1..channels at first; setOrder replaces it with an
         * array of the same length.
         */
        int[] subOrder;
        boolean push = true;
    }

    /**
     * The owner and expiry, in epoch milliseconds, of one access token; sessions holds it under
     * the token string.
     */
    static final class Session {
        final String email;
        final long expires;

        Session(String email, long expires) {
            this.email = email;
            this.expires = expires;
        }
    }

    /**
     * A cloud subscription for one user's device, created by addDevice for ids containing "CLOUD".
     */
    static final class Plan {
        String id;
        String email;
        String deviceId;
        Instant created;
        Instant expires;
        /**
         * Most channels the plan may cover; planAdd refuses more.
         */
        int channelLimit;
        /**
         * A TreeSet, so channel lists come out ascending and adding the same channel twice keeps
         * one entry.
         */
        final TreeSet<Integer> channels = new TreeSet<>();
    }

    static final class Timelapse {
        String id;
        String email;
        String deviceId;
        int channel;
        Instant since;
        Instant until;
        Instant created;
        /**
         * Cloud events in [since, until] when the job was made; the download lasts 2 seconds per
         * event.
         */
        int videos;
        int downloads;

        /**
         * State is worked out from age alone: under 3 seconds gives 0, under 10 seconds gives 1,
         * otherwise 2. A job made 5 s ago gives 1. A value below 2 counts as still running in
         * createTimelapse and timelapseToken.
         */
        int status(Instant now) {
            long s = Duration.between(created, now).getSeconds();
            return s < 3 ? 0 : s < 10 ? 1 : 2;
        }
    }

    /**
     * A download held behind a storage token. bytes is a Supplier, so the content is made each
     * time the link is fetched, not when it is stored.
     */
    static final class Stored {
        final Supplier<byte[]> bytes;
        final long expires;

        Stored(Supplier<byte[]> bytes, long expires) {
            this.bytes = bytes;
            this.expires = expires;
        }
    }

    /**
     * A notice or FAQ entry for the board endpoints; popup puts a notice in the popupNotice list.
     */
    static final class Article {
        final int id;
        final String title;
        final String body;
        final Instant created;
        final boolean popup;

        Article(int id, String title, String body, Instant created, boolean popup) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.created = created;
            this.popup = popup;
        }
    }

    private final String apiHost;
    /**
     * Sent as the mqtt "tls" value in configUser and in each device entry of deviceList.
     */
    private final String mqttTls;
    private final String turnHost;
    /**
     * Called once for each camera that addDevice creates, while handle still holds this object's
     * lock.
     */
    private final Consumer<Camera> cameraStarted;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /**
     * HMAC key for TURN passwords. It is filled with new random bytes by each constructor call.
     */
    private final byte[] turnSecret = new byte[20];

    /**
     * Keyed by key(email), so logins and sign-ups ignore case and surrounding spaces.
     */
    private final Map<String, User> users = new HashMap<>();
    /**
     * Access token to session. Expired entries stay in the map and are turned away by the expiry
     * checks in auth and validToken; deleteUser removes a user's entries.
     */
    private final Map<String, Session> sessions = new HashMap<>();
    /**
     * Refresh token to email. Each one is removed when it is redeemed, so it works only once.
     */
    private final Map<String, String> refreshTokens = new HashMap<>();
    /**
     * Every camera ever registered, by device id. A camera stays here when no user owns it, so a
     * later registration is checked against its password.
     */
    private final Map<String, Camera> cameras = new HashMap<>();
    /**
     * Device id to owner email; addDevice refuses a device that already has an entry.
     */
    private final Map<String, String> owners = new HashMap<>();
    private final List<Plan> plans = new ArrayList<>();
    private final List<Timelapse> timelapses = new ArrayList<>();
    /**
     * Download token to Stored; download turns away a token whose expiry has passed.
     */
    private final Map<String, Stored> storage = new HashMap<>();
    /**
     * Mails the service would send, recorded for stub/mails; nothing is delivered.
     */
    private final List<Map<String, Object>> mails = new ArrayList<>();
    private final List<Article> notices = new ArrayList<>();
    private final List<Article> faqs = new ArrayList<>();
    /**
     * Emergency notices, newest first, since addEmergency inserts at index 0.
     */
    private final List<Map<String, Object>> emergencies = new ArrayList<>();
    /**
     * A one-element array passed to each new Camera, so every camera gets the same counter object.
     */
    private final int[] nextRecordingId = {1};
    private int nextPlanId = 1;
    private int nextTimelapseId = 1;

    /**
     * Seeds the board. The second notice is a popup dated at startup, so newPosts answers notice
     * "Y" for a week after start. Both FAQs are older than a week, so help starts as "N".
     */
    CloudApi(String apiHost, String mqttTls, String turnHost, Consumer<Camera> cameraStarted) {
        this.apiHost = apiHost;
        this.mqttTls = mqttTls;
        this.turnHost = turnHost;
        this.cameraStarted = cameraStarted;
        random.nextBytes(turnSecret);
        Instant now = Instant.now();
        notices.add(new Article(1, "Scheduled maintenance", "The service will be briefly unavailable during maintenance.", now.minus(Duration.ofDays(20)), false));
        notices.add(new Article(2, "Timelapse videos", "Cloud plans can now make timelapse videos from recorded events.", now, true));
        faqs.add(new Article(1, "How do I add a camera?", "Tap + on the device list and scan the QR code on the camera.", now.minus(Duration.ofDays(60)), false));
        faqs.add(new Article(2, "Why is my camera offline?", "Check the camera's power and network connection.", now.minus(Duration.ofDays(45)), false));
    }

    /** True for a live access token issued to this user name (the broker's login check). */
    synchronized boolean validToken(String userId, String token) {
        // The session's email must equal userId ignoring case, and the token must not have
        // expired.
        Session s = sessions.get(token);
        return s != null && s.expires > System.currentTimeMillis() && s.email.equalsIgnoreCase(userId);
    }

    /**
     * synchronized, like validToken, so requests run one at a time and the plain HashMaps and
     * counters need no other guard.
     */
    synchronized TinyHttps.Response handle(TinyHttps.Request r) {
        try {
            // route returns a prepared Response, which is passed through untouched, or the CREATED
            // marker, or any other value, which becomes the JSON body.
            Object out = route(r);
            if (out instanceof TinyHttps.Response) {
                return (TinyHttps.Response) out;
            }
            // CREATED from a POST gives 201 with an empty object; every other value is sent with
            // 200.
            boolean created = "POST".equals(r.method) && out == CREATED;
            return json(created ? 201 : 200, created ? obj() : out);
        } catch (Fail f) {
            // Every Fail thrown below becomes its status with {"message": name}.
            return json(f.status, obj("message", f.getMessage()));
        } catch (IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            // a JSON value of the wrong kind in the request
            return json(409, obj("message", "InvalidArgumentError"));
        }
    }

    /**
     * Compared by identity only; it is never sent as a body.
     */
    private static final Object CREATED = new Object();

    private TinyHttps.Response json(int status, Object body) {
        return new TinyHttps.Response(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ routing

    private Object route(TinyHttps.Request r) {
        // Fixed paths are tried first, in one switch on "METHOD path". Paths that carry ids then
        // go through match in order. A path that fits a pattern but comes with another method
        // falls through to the later tests and finally to ResourceNotFound (404).
        String m = r.method;
        String p = r.path;
        String[] a;
        switch (m + " " + p) {
            case "POST v1.0/oauth2/token": return token(r);
            case "GET v1.0/config/model/user": return configUser(r);
            case "POST v1.0/users": return createUser(r);
            case "POST v1.0/users/verifyUserByEmail": return requestEmail(r);
            case "POST v1.0/users/resetPasswordByEmail": return resetPassword(r);
            case "PUT v1.0/user": return changePassword(r);
            case "DELETE v1.0/user": return deleteUser(r);
            case "PUT v1.0/user/devices/mobilePushToken": return pushToken(r);
            case "GET v1.0/user/devices": return deviceList(r);
            case "PUT v1.0/user/config/deviceOrders": return setOrder(r);
            case "PUT v1.0/user/config/nicknames": return setNicknames(r);
            case "POST v1.0/storage1/user/token": return storageToken(r);
            case "GET v1.0/user/timelapse": return timelapseQuery(r);
            case "GET v1.0/user/subscriptions": return planList(r);
            case "POST v1.0/turn/token": return turnToken(r);
            case "GET appl/cloud/newChk.do": return newPosts();
            case "GET appl/cloud/help_list.do": return helpPage();
            case "GET manual/product-cloud/Manual_1_0_en_Android_AIO.pdf":
                return new TinyHttps.Response(200, "application/pdf", Media.pdf("Manual: getting started", "Manual: cameras", "Manual: cloud plans"));
            case "POST stub/verify": return markVerified(r);
            case "GET stub/mails": return mailList(r);
            case "POST stub/emergency": return addEmergency(r);
            // Removes every emergency notice; like the other stub/ paths, it needs no token.
            case "DELETE stub/emergency": emergencies.clear(); return obj();
            // Looks the camera up by the "device" query parameter, with no token check.
            case "GET stub/sessions": return camera(r).sessions();
            // Boolean.parseBoolean gives true only for "true" in any case, so any other non-empty
            // value turns silent off.
            case "POST stub/silent": camera(r).silent = Boolean.parseBoolean(need(r, "on")); return obj();
            default: break;
        }
        if ((a = match(p, "v1.0/user/devices/*")) != null && m.equals("POST")) return addDevice(r, a[0]);
        if ((a = match(p, "v1.0/user/devices/*")) != null && m.equals("DELETE")) return deleteDevice(r, a[0]);
        if ((a = match(p, "v1.0/user/config/devices/*/mobilePush")) != null && m.equals("PUT")) return setPush(r, a[0]);
        if ((a = match(p, "v1.0/user/devices/*/firmware/check")) != null && m.equals("GET")) return firmware(r, a[0]);
        if ((a = match(p, "v1.0/user/devices/*/evideos")) != null && m.equals("GET")) return videos(r, a[0]);
        if ((a = match(p, "v1.0/user/devices/*/evideos")) != null && m.equals("DELETE")) return deleteVideos(r, a[0]);
        if ((a = match(p, "v1.0/user/devices/*/objectDetection")) != null && m.equals("GET")) return textSearch(r, a[0]);
        // POST to .../timelapse has 7 segments and GET of .../timelapse/<id> has 8, so the two
        // routes never meet.
        if ((a = match(p, "v1.0/user/devices/*/subdevices/*/timelapse")) != null && m.equals("POST")) return createTimelapse(r, a[0], a[1]);
        if ((a = match(p, "v1.0/user/devices/*/subdevices/*/timelapse/*")) != null && m.equals("GET")) return timelapseToken(r, a[0], a[1], a[2]);
        if ((a = match(p, "v1.0/user/subscriptions/*/devices/*")) != null && m.equals("DELETE")) return planClear(r, a[0], a[1]);
        if ((a = match(p, "v1.0/user/subscriptions/*/devices/*/subdevices/*")) != null && m.equals("POST")) return planAdd(r, a[0], a[1], a[2]);
        if ((a = match(p, "v1.0/contents/mobile/notice/*/*")) != null && m.equals("GET")) return board(a[0], a[1]);
        if ((a = match(p, "v1.0/contents/mobile/help/*/emergencyNotice")) != null && m.equals("GET")) return emergency(a[0]);
        // The last segment is the file name shown to the user; only the token in the first
        // wildcard is used.
        if ((a = match(p, "storage/*/*")) != null && m.equals("GET")) return download(a[0]);
        if ((a = match(p, "thumbnails/*")) != null && m.equals("GET")) return thumbnail(a[0]);
        throw fail("ResourceNotFound");
    }

    /** "a/*\/b" against "a/x/b" gives {"x"}; null when the shape differs. */
    private static String[] match(String path, String pattern) {
        // split with limit -1 keeps trailing empty segments, so "a/b/" gives three parts and does
        // not match "a/b".
        String[] ps = path.split("/", -1);
        String[] pp = pattern.split("/", -1);
        if (ps.length != pp.length) {
            return null;
        }
        List<String> values = new ArrayList<>();
        for (int i = 0; i < pp.length; i++) {
            if (pp[i].equals("*")) {
                // A wildcard must fill a non-empty segment, so "v1.0/user/devices//evideos" is
                // refused rather than read with an empty id.
                if (ps[i].isEmpty()) {
                    return null;
                }
                values.add(ps[i]);
            } else if (!pp[i].equals(ps[i])) {
                return null;
            }
        }
        return values.toArray(new String[0]);
    }

    // ------------------------------------------------------------------ helpers

    static Map<String, Object> obj(Object... kv) {
        // Takes alternating keys and values. A pair whose value is null is left out, so optional
        // fields vanish from the JSON rather than showing as null: obj("a", 1, "b", null) gives
        // {"a":1}. LinkedHashMap keeps the fields in argument order.
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    /**
     * 24 random bytes give 32 URL-safe Base64 characters with no padding, so tokens can sit inside
     * URL paths such as storage links.
     */
    private String newToken() {
        byte[] b = new byte[24];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /**
     * Takes the last whitespace-separated word of Authorization, so "Bearer X" and a bare "X" both
     * work. The session must not have expired and its user must still exist; anything else gives
     * InvalidTokenError (401).
     */
    private User auth(TinyHttps.Request r) {
        String h = r.header("Authorization");
        if (h != null) {
            String[] parts = h.trim().split("\\s+");
            Session s = sessions.get(parts[parts.length - 1]);
            if (s != null && s.expires > System.currentTimeMillis() && users.containsKey(key(s.email))) {
                return users.get(key(s.email));
            }
        }
        throw fail("InvalidTokenError");
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * A blank body reads as an empty object, so a later need() reports MissingParameterError. Text
     * that does not parse, or JSON that is not an object, gives InvalidArgumentError.
     */
    private static JsonObject body(TinyHttps.Request r) {
        if (r.body.isBlank()) {
            return new JsonObject();
        }
        try {
            JsonElement e = JsonParser.parseString(r.body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // falls through
        }
        throw fail("InvalidArgumentError");
    }

    /**
     * Absent, null, array, object or empty-string values all count as missing (409). Numbers and
     * booleans come back as their text, so 5 gives "5".
     */
    private static String need(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull() || !e.isJsonPrimitive() || e.getAsString().isEmpty()) {
            throw fail("MissingParameterError");
        }
        return e.getAsString();
    }

    /**
     * Reads the query string; a missing or empty value gives MissingParameterError.
     */
    private static String need(TinyHttps.Request r, String name) {
        String v = r.query.get(name);
        if (v == null || v.isEmpty()) {
            throw fail("MissingParameterError");
        }
        return v;
    }

    /**
     * A missing value gives MissingParameterError; text that Times.parse cannot read (it returns
     * null) gives InvalidArgumentError. Both are 409.
     */
    private static Instant needTime(TinyHttps.Request r, String name) {
        Instant t = Times.parse(need(r, name));
        if (t == null) {
            throw fail("InvalidArgumentError");
        }
        return t;
    }

    /**
     * Trims first, so " 3 " gives 3. Non-numbers and values beyond int range give
     * InvalidArgumentError.
     */
    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            throw fail("InvalidArgumentError");
        }
    }

    /**
     * Looks only among the caller's own links, so a device that belongs to another user gives
     * DeviceNotExists.
     */
    private Device device(User u, String deviceId) {
        Device d = u.devices.get(deviceId);
        if (d == null) {
            throw fail("DeviceNotExists");
        }
        return d;
    }

    /**
     * Channels are 1-based: "1" up to the camera's channel count pass, and "0" or any larger value
     * gives InvalidArgumentError.
     */
    private int channel(Device d, String ch) {
        int c = number(ch);
        if (c < 1 || c > d.camera.channels) {
            throw fail("InvalidArgumentError");
        }
        return c;
    }

    /**
     * Returns the first plan of this user for the device, or null; callers treat null as having no
     * cloud service.
     */
    private Plan plan(User u, String deviceId) {
        for (Plan p : plans) {
            if (p.email.equals(u.email) && deviceId.equals(p.deviceId)) {
                return p;
            }
        }
        return null;
    }

    /** The copies the cloud holds: the plan's channels, newest first, less what was deleted. */
    private List<Camera.Recording> cloudVideos(User u, String deviceId, int channel) {
        // Throws DeviceNotExists first for an unknown device. With no plan the list is empty, and
        // channel 0 means every channel on the plan.
        Device d = device(u, deviceId);
        Plan p = plan(u, deviceId);
        List<Camera.Recording> out = new ArrayList<>();
        for (Camera.Recording rec : d.camera.recordings) {
            if (p != null && p.channels.contains(rec.channel) && !rec.deletedFromCloud && (channel == 0 || rec.channel == channel)) {
                out.add(rec);
            }
        }
        // List.sort is stable, so recordings with equal start times keep the camera's order after
        // the newest-first sort.
        out.sort(Comparator.comparing((Camera.Recording x) -> x.start).reversed());
        return out;
    }

    private String fileName(String deviceId, Camera.Recording rec) {
        // The channel is padded to two digits (ch02), and '-', ':' and 'T' are stripped from
        // Times.cloud's text of the start time.
        return String.format("%s_ch%02d_%s.mp4", deviceId, rec.channel, Times.cloud(rec.start).replaceAll("[-:T]", ""));
    }

    private String thumbnailUrl(Camera.Recording rec) {
        return "https://" + apiHost + "/thumbnails/" + rec.id + ".png";
    }

    /**
     * The link stays valid for 3600000 ms, the hour the answers give as expires_in 3600. download
     * ignores the file name in the link.
     */
    private String store(String fileName, Supplier<byte[]> bytes) {
        String t = newToken();
        storage.put(t, new Stored(bytes, System.currentTimeMillis() + 3600_000L));
        return "https://" + apiHost + "/storage/" + t + "/" + fileName;
    }

    /**
     * Only records the mail for stub/mails.
     */
    private void mail(String to, String kind, String text) {
        mails.add(obj("to", to, "kind", kind, "sent", Times.cloud(Instant.now()), "text", text));
    }

    // ------------------------------------------------------------------ accounts

    private Object token(TinyHttps.Request r) {
        // grant_type and its parameters come from the query string. The lock is checked before the
        // password, so even a right password is refused with 423 until lockedUntil passes.
        String grant = r.query.get("grant_type");
        User u;
        if ("password".equals(grant)) {
            String email = need(r, "username");
            String password = need(r, "password");
            u = users.get(key(email));
            if (u == null) {
                throw fail("UserNotExists");
            }
            long now = System.currentTimeMillis();
            if (now < u.lockedUntil) {
                throw locked(u.lockedUntil - now);
            }
            if (!u.password.equals(password)) {
                // The fifth wrong password in a row clears the counter, sets the lock and answers
                // 423 "30" instead of InvalidPasswordError: four wrong tries give 401 each, and
                // the fifth gives 423.
                if (++u.failures >= LOGIN_FAILURES) {
                    u.failures = 0;
                    u.lockedUntil = now + LOGIN_LOCK_SECONDS * 1000L;
                    throw locked(LOGIN_LOCK_SECONDS * 1000L);
                }
                throw fail("InvalidPasswordError");
            }
            u.failures = 0;
        } else if ("refresh_token".equals(grant)) {
            // remove both looks up and redeems the token, so reusing it, or one whose user was
            // deleted, gives InvalidTokenError. Access tokens issued before stay valid until they
            // expire.
            String email = refreshTokens.remove(need(r, "refresh_token"));
            u = email == null ? null : users.get(key(email));
            if (u == null) {
                throw fail("InvalidTokenError");
            }
        } else {
            throw fail("InvalidArgumentError");
        }
        // Each successful grant adds a new access and refresh pair; earlier pairs are not revoked.
        String access = newToken();
        String refresh = newToken();
        sessions.put(access, new Session(u.email, System.currentTimeMillis() + TOKEN_TTL_SECONDS * 1000));
        refreshTokens.put(refresh, u.email);
        return obj("token_type", "Bearer", "access_token", access, "refresh_token", refresh,
                "expires_in", TOKEN_TTL_SECONDS, "scope", "user", "jti", newToken(),
                "userId", u.email, "userStatus", u.verified ? "active" : "unverified", "loc", "us-west-1");
    }

    private Object createUser(TinyHttps.Request r) {
        JsonObject b = body(r);
        String wid = need(b, "wid");
        String password = need(b, "wpassword");
        String email = b.has("email") ? need(b, "email") : wid;
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw fail("InvalidArgumentError");
        }
        if (users.containsKey(key(email))) {
            throw fail("UserAlreadyExists");
        }
        User u = new User();
        u.email = email;
        u.password = password;
        users.put(key(email), u);
        mail(email, "verify", "Confirm your address to activate your account.");
        return obj("wid", wid, "userId", email);
    }

    private Object requestEmail(TinyHttps.Request r) {
        // Only resends the verification mail; the email given must be the caller's own, compared
        // through key().
        User u = auth(r);
        String email = need(body(r), "email");
        if (!key(email).equals(key(u.email))) {
            throw fail("InvalidArgumentError");
        }
        mail(u.email, "verify", "Confirm your address to activate your account.");
        return obj();
    }

    private Object resetPassword(TinyHttps.Request r) {
        // Needs no token and changes nothing; it only records a reset mail.
        String email = need(body(r), "email");
        User u = users.get(key(email));
        if (u == null) {
            throw fail("UserNotExists");
        }
        mail(u.email, "reset", "Follow the link in this mail to choose a new password.");
        return obj();
    }

    private Object changePassword(TinyHttps.Request r) {
        // Access and refresh tokens issued under the old password keep working.
        User u = auth(r);
        JsonObject b = body(r);
        String old = need(b, "oldWpassword");
        String fresh = need(b, "newWpassword");
        if (!u.password.equals(old)) {
            throw fail("InvalidPasswordError");
        }
        u.password = fresh;
        return obj();
    }

    private Object deleteUser(TinyHttps.Request r) {
        // The account password must be given again. Removing the owners entries lets other users
        // register these devices; the cameras themselves stay in cameras. Sessions and refresh
        // tokens are matched on the exact stored email.
        User u = auth(r);
        if (!u.password.equals(need(body(r), "wpassword"))) {
            throw fail("InvalidPasswordError");
        }
        for (String id : u.devices.keySet()) {
            owners.remove(id);
        }
        users.remove(key(u.email));
        plans.removeIf(p -> p.email.equals(u.email));
        timelapses.removeIf(t -> t.email.equals(u.email));
        sessions.values().removeIf(s -> s.email.equals(u.email));
        refreshTokens.values().removeIf(e -> e.equals(u.email));
        return obj();
    }

    private Object pushToken(TinyHttps.Request r) {
        // Both mobileOs and mobilePushToken must be present.
        User u = auth(r);
        JsonObject b = body(r);
        u.pushTokens.put(need(b, "mobileOs"), need(b, "mobilePushToken"));
        return obj();
    }

    private Object configUser(TinyHttps.Request r) {
        // Checks the token only for access; port 3478 is the same one turnToken hands out.
        auth(r);
        return obj("version", "1.0",
                "mqtt", obj("tls", mqttTls, "keepaliveInterval", 60),
                "turn", obj("domain", turnHost, "port", 3478, "serverType", "turn"));
    }

    private Object markVerified(TinyHttps.Request r) {
        // A stub endpoint with no token check that marks the account named by the "email" query
        // parameter as verified.
        User u = users.get(key(need(r, "email")));
        if (u == null) {
            throw fail("UserNotExists");
        }
        u.verified = true;
        return obj("userId", u.email, "userStatus", "active");
    }

    /** The camera named by the request's "device" parameter. */
    private Camera camera(TinyHttps.Request r) {
        // Looks in cameras, so it finds a camera whether or not any user owns it.
        Camera c = cameras.get(need(r, "device"));
        if (c == null) {
            throw fail("DeviceNotExists");
        }
        return c;
    }

    private Object mailList(TinyHttps.Request r) {
        // With no "email" parameter every recorded mail is returned; otherwise addresses are
        // matched through key().
        String to = r.query.get("email");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> mail : mails) {
            if (to == null || key(to).equals(key((String) mail.get("to")))) {
                out.add(mail);
            }
        }
        return obj("mails", out);
    }

    // ------------------------------------------------------------------ devices

    private Object deviceList(TinyHttps.Request r) {
        // Devices appear in the user's stored order. isPaid needs only a plan, while
        // deviceSubscribed also needs at least one channel on it. An id containing "NOMOB" in any
        // case lists only the subStream profile.
        User u = auth(r);
        List<Object> devices = new ArrayList<>();
        List<Object> orders = new ArrayList<>();
        List<Object> nicknames = new ArrayList<>();
        for (Map.Entry<String, Device> e : u.devices.entrySet()) {
            Device d = e.getValue();
            Plan p = plan(u, e.getKey());
            List<Integer> cloud = p == null ? List.of() : new ArrayList<>(p.channels);
            devices.add(obj("deviceId", e.getKey(), "maxSubdevices", d.camera.channels,
                    "mqtt", obj("tls", mqttTls),
                    "mediaStream", e.getKey().toUpperCase(Locale.ROOT).contains("NOMOB") ? List.of(obj("type", "subStream", "profileNumber", 2))
                            : List.of(obj("type", "subStream", "profileNumber", 2), obj("type", "mobileStream", "profileNumber", 3)),
                    "mobilePush", d.push ? "on" : "off",
                    "isPaid", p != null, "deviceSubscribed", !cloud.isEmpty(), "isTrialSubscribe", false,
                    "storageServiceSubdevices", cloud, "simpliSearchServiceSubdevices", cloud));
            orders.add(obj("deviceId", e.getKey(), "subdeviceOrder", d.subOrder));
            nicknames.add(nicknames(e.getKey(), d));
        }
        return obj("data", obj("devices", devices, "deviceOrders", orders, "deviceNicknames", nicknames));
    }

    /**
     * Sub-device ids are 1-based strings, so index 0 is reported as "1".
     */
    private static Object nicknames(String deviceId, Device d) {
        List<Object> subs = new ArrayList<>();
        for (int i = 0; i < d.subNicknames.length; i++) {
            subs.add(obj("subdeviceId", String.valueOf(i + 1), "subdeviceNickname", d.subNicknames[i]));
        }
        return obj("deviceId", deviceId, "deviceNickname", d.nickname, "subdeviceNicknames", subs);
    }

    /**
     * The camera is made on its first registration with the user and password given (see Camera
     * for channels and recordings); later registrations must give that password. Ids containing
     * "CLOUD" come with a cloud plan covering channel 1.
     */
    private Object addDevice(TinyHttps.Request r, String deviceId) {
        // An id already linked to any user, the caller included, is refused with
        // DeviceAlreadyExists before any camera password check. The id check keeps ids to 1–64
        // letters, digits, '.', '_' or '-'.
        User u = auth(r);
        JsonObject b = body(r);
        if (!deviceId.matches("[A-Za-z0-9._-]{1,64}")) {
            throw fail("InvalidArgumentError");
        }
        String user = need(b, "duser");
        String password = need(b, "dpassword");
        if (owners.containsKey(deviceId)) {
            throw fail("DeviceAlreadyExists");
        }
        Camera cam = cameras.get(deviceId);
        if (cam == null) {
            cam = new Camera(deviceId, user, password, Instant.now(), nextRecordingId);
            cameras.put(deviceId, cam);
            cameraStarted.accept(cam);
        } else {
            // A camera that already exists must be given its password. A locked camera answers 423
            // with the full LOCK_SECONDS, not the time that is left.
            Camera.Login login = cam.checkPassword(user, password);
            if (login == Camera.Login.LOCKED) {
                throw locked(Camera.LOCK_SECONDS * 1000L);
            }
            if (login == Camera.Login.WRONG) {
                throw fail("InvalidPasswordError");
            }
        }
        Device d = new Device();
        d.camera = cam;
        // A missing, non-string or blank nickname falls back to the device id.
        String nick = b.has("dnickname") && b.get("dnickname").isJsonPrimitive() ? b.get("dnickname").getAsString().trim() : "";
        d.nickname = nick.isEmpty() ? deviceId : nick;
        // Default names cam01, cam02, … and order 1..channels; a second user who adds the same
        // camera later starts with these defaults again.
        d.subNicknames = new String[cam.channels];
        d.subOrder = new int[cam.channels];
        for (int i = 0; i < cam.channels; i++) {
            d.subNicknames[i] = String.format("cam%02d", i + 1);
            d.subOrder[i] = i + 1;
        }
        u.devices.put(deviceId, d);
        owners.put(deviceId, u.email);
        // A 30-day plan covering channel 1. Its limit is 2 when the camera has more channels,
        // otherwise 1: a 4-channel "MYCLOUD1" gets limit 2 with channels {1}.
        if (deviceId.toUpperCase(Locale.ROOT).contains("CLOUD")) {
            Plan p = new Plan();
            p.id = "sub-" + nextPlanId++;
            p.email = u.email;
            p.deviceId = deviceId;
            p.created = Instant.now();
            p.expires = p.created.plus(Duration.ofDays(30));
            p.channelLimit = cam.channels > 1 ? 2 : 1;
            p.channels.add(1);
            plans.add(p);
        }
        return CREATED;
    }

    private Object deleteDevice(TinyHttps.Request r, String deviceId) {
        User u = auth(r);
        // Gives DeviceNotExists for a device the caller does not hold. The plan and timelapse jobs
        // go too, but the Camera and its recordings' deleted flags remain.
        device(u, deviceId);
        u.devices.remove(deviceId);
        owners.remove(deviceId);
        plans.removeIf(p -> p.email.equals(u.email) && deviceId.equals(p.deviceId));
        timelapses.removeIf(t -> t.email.equals(u.email) && t.deviceId.equals(deviceId));
        return obj();
    }

    private Object setOrder(TinyHttps.Request r) {
        // Listed devices come first in the order given, and unlisted ones follow in their old
        // order. All checks run before any change, so a bad entry leaves every order as it was.
        User u = auth(r);
        JsonElement list = body(r).get("deviceOrder");
        if (list == null || !list.isJsonArray()) {
            throw fail("MissingParameterError");
        }
        LinkedHashMap<String, Device> ordered = new LinkedHashMap<>();
        Map<Device, int[]> subOrders = new HashMap<>();
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                throw fail("InvalidArgumentError");
            }
            String id = need(e.getAsJsonObject(), "deviceId");
            Device d = device(u, id);
            JsonElement subs = e.getAsJsonObject().get("subdeviceOrder");
            if (subs != null && subs.isJsonArray()) {
                JsonArray arr = subs.getAsJsonArray();
                // A sub-device order must list exactly one entry per channel; entries may be
                // numbers or numeric strings.
                if (arr.size() != d.camera.channels) {
                    throw fail("InvalidArgumentError");
                }
                int[] order = new int[arr.size()];
                for (int i = 0; i < order.length; i++) {
                    order[i] = number(arr.get(i).getAsString());
                }
                subOrders.put(d, order);
            }
            // If an id appears twice, it keeps its first position, and the later subdeviceOrder
            // replaces the earlier one in subOrders.
            ordered.put(id, d);
        }
        for (Map.Entry<String, Device> e : u.devices.entrySet()) {
            ordered.putIfAbsent(e.getKey(), e.getValue());
        }
        // Applied only after the whole list has passed its checks.
        subOrders.forEach((d, order) -> d.subOrder = order);
        u.devices = ordered;
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Device> e : u.devices.entrySet()) {
            out.add(obj("deviceId", e.getKey(), "subdeviceOrder", e.getValue().subOrder));
        }
        return obj("data", obj("deviceOrder", out));
    }

    private Object setNicknames(TinyHttps.Request r) {
        // The body must be a JSON array, so body(), which needs an object, is not used. An entry
        // that is not an object throws IllegalStateException, which handle answers with 409.
        User u = auth(r);
        JsonElement list;
        try {
            list = JsonParser.parseString(r.body);
        } catch (RuntimeException e) {
            throw fail("InvalidArgumentError");
        }
        if (!list.isJsonArray()) {
            throw fail("InvalidArgumentError");
        }
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Device d = device(u, need(o, "deviceId"));
            // Works on a copy, so a bad channel leaves this device's names unchanged. Devices
            // earlier in the list keep their changes.
            String[] subs = d.subNicknames.clone();
            JsonElement subList = o.get("subdeviceNicknames");
            if (subList != null && subList.isJsonArray()) {
                for (JsonElement s : subList.getAsJsonArray()) {
                    int ch = channel(d, need(s.getAsJsonObject(), "subdeviceId"));
                    JsonElement name = s.getAsJsonObject().get("subdeviceNickname");
                    // A missing or null nickname clears the name to "".
                    subs[ch - 1] = name == null || name.isJsonNull() ? "" : name.getAsString();
                }
            }
            if (o.has("deviceNickname") && o.get("deviceNickname").isJsonPrimitive()) {
                d.nickname = o.get("deviceNickname").getAsString();
            }
            d.subNicknames = subs;
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Device> e : u.devices.entrySet()) {
            out.add(nicknames(e.getKey(), e.getValue()));
        }
        return obj("data", obj("nickNames", out));
    }

    private Object setPush(TinyHttps.Request r, String deviceId) {
        Device d = device(auth(r), deviceId);
        // Only "on" and "off" are accepted, in lower case.
        String v = need(body(r), "value");
        if (!v.equals("on") && !v.equals("off")) {
            throw fail("InvalidArgumentError");
        }
        d.push = v.equals("on");
        return obj();
    }

    private Object firmware(TinyHttps.Request r, String deviceId) {
        Camera c = device(auth(r), deviceId).camera;
        // The versions sit two levels deep, under data.data.
        return obj("data", obj("data", obj("deviceVersion", c.firmware, "latestVersion", c.latestFirmware)));
    }

    // ------------------------------------------------------------------ cloud recordings

    /** groupby=noday: events newest first, VIDEO_PAGE a page; the next page asks until=Summary.nextTimestamp. groupby=day: days with events. */
    private Object videos(TinyHttps.Request r, String deviceId) {
        // The channel and groupby are read before the times; both ends of [since, until] are
        // inclusive.
        User u = auth(r);
        Device d = device(u, deviceId);
        int ch = channel(d, need(r, "subdeviceId"));
        String groupby = need(r, "groupby");
        Instant since = needTime(r, "since");
        Instant until = needTime(r, "until");
        List<Camera.Recording> list = new ArrayList<>();
        for (Camera.Recording rec : cloudVideos(u, deviceId, ch)) {
            if (!rec.start.isBefore(since) && !rec.start.isAfter(until)) {
                list.add(rec);
            }
        }
        if (groupby.equals("day")) {
            // A TreeMap, so days come out in ascending order. totalCount counts days, not events:
            // two events on one day and one on another give totalCount 2.
            TreeMap<String, Integer> days = new TreeMap<>();
            for (Camera.Recording rec : list) {
                days.merge(Times.day(rec.start), 1, Integer::sum);
            }
            List<Object> data = new ArrayList<>();
            days.forEach((day, n) -> data.add(obj("evideoTime", day, "evideoCount", n)));
            return obj("data", obj("Summary", obj("totalCount", data.size()), "data", data));
        }
        if (!groupby.equals("noday")) {
            throw fail("InvalidArgumentError");
        }
        List<Object> data = new ArrayList<>();
        // With 7 events the page holds the newest 5, totalCount is 7, and nextTimestamp is the 6th
        // event's time. Because until is inclusive, that event leads the next page. With 5 or
        // fewer events nextTimestamp is "".
        for (Camera.Recording rec : list.subList(0, Math.min(VIDEO_PAGE, list.size()))) {
            data.add(obj("evideoId", rec.id, "deviceId", deviceId, "userId", u.email,
                    "subdeviceId", String.valueOf(rec.channel), "eventType", rec.motion ? "MotionDetected" : "Normal",
                    "evideoTime", Times.cloud(rec.start), "duration", rec.seconds,
                    "fileName", fileName(deviceId, rec), "thumbnailLocation", thumbnailUrl(rec)));
        }
        String next = list.size() > VIDEO_PAGE ? Times.cloud(list.get(VIDEO_PAGE).start) : "";
        return obj("data", obj("Summary", obj("totalCount", list.size(), "nextTimestamp", next), "data", data));
    }

    private Object deleteVideos(TinyHttps.Request r, String deviceId) {
        User u = auth(r);
        JsonElement ids = body(r).get("evideoIds");
        // A missing, non-array or empty evideoIds gives MissingParameterError.
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            throw fail("MissingParameterError");
        }
        Map<Long, Camera.Recording> held = new HashMap<>();
        // Any channel on the plan counts, since cloudVideos is asked for channel 0.
        for (Camera.Recording rec : cloudVideos(u, deviceId, 0)) {
            held.put((long) rec.id, rec);
        }
        List<Camera.Recording> doomed = new ArrayList<>();
        for (JsonElement e : ids.getAsJsonArray()) {
            // An id that is not a current cloud copy gives ResourceNotFound. Flags are set only
            // after every id is found, so one bad id deletes nothing.
            Camera.Recording rec = held.get(e.getAsLong());
            if (rec == null) {
                throw fail("ResourceNotFound");
            }
            doomed.add(rec);
        }
        // Recordings are only flagged, so the camera keeps them. They leave every cloud list, and
        // their thumbnails stop being served.
        doomed.forEach(rec -> rec.deletedFromCloud = true);
        return obj();
    }

    private Object storageToken(TinyHttps.Request r) {
        User u = auth(r);
        JsonObject b = body(r);
        String deviceId = need(b, "deviceId");
        int ch = channel(device(u, deviceId), need(b, "subdeviceId"));
        // fileTimestamp must equal a recording's start exactly. Text that Times.parse cannot read
        // matches nothing and ends in ResourceNotFound.
        Instant at = Times.parse(need(b, "fileTimestamp"));
        for (Camera.Recording rec : cloudVideos(u, deviceId, ch)) {
            if (rec.start.equals(at)) {
                String name = fileName(deviceId, rec);
                String url = store(name, () -> Media.mp4(rec.id, rec.seconds));
                return obj("data", obj("expires_in", 3600, "type", "video/mp4", "storageLocation", url, "fileLocation", url, "fileName", name));
            }
        }
        throw fail("ResourceNotFound");
    }

    private Object download(String token) {
        // Both unknown and expired tokens give 404. The bytes are produced on each fetch.
        Stored s = storage.get(token);
        if (s == null || s.expires < System.currentTimeMillis()) {
            throw fail("ResourceNotFound");
        }
        return new TinyHttps.Response(200, "video/mp4", s.bytes.get());
    }

    private Object thumbnail(String file) {
        // The name must be "<id>.png". The id is looked for across all cameras, with no token. A
        // non-numeric id gives 409, and a deleted or unknown one gives 404.
        if (file.endsWith(".png")) {
            int id = number(file.substring(0, file.length() - 4));
            for (Camera c : cameras.values()) {
                for (Camera.Recording rec : c.recordings) {
                    if (rec.id == id && !rec.deletedFromCloud) {
                        return new TinyHttps.Response(200, "image/png", Media.png(id));
                    }
                }
            }
        }
        throw fail("ResourceNotFound");
    }

    /** Events on SimpliSearch channels whose detected objects include one of the keywords, newest first, paged. */
    private Object textSearch(TinyHttps.Request r, String deviceId) {
        User u = auth(r);
        Device d = device(u, deviceId);
        int ch = channel(d, need(r, "subdeviceId"));
        Instant since = needTime(r, "since");
        Instant until = needTime(r, "until");
        List<String> words = new ArrayList<>();
        // Keywords are split on commas and whitespace, then lower-cased. A recording matches only
        // when its keywords hold the same lower-case word exactly.
        for (String w : need(r, "keywords").split("[,\\s]+")) {
            if (!w.isBlank()) {
                words.add(w.trim().toLowerCase(Locale.ROOT));
            }
        }
        // Pages start at 1 and default to 45 entries; values below 1 are raised to 1.
        int page = Math.max(1, number(r.query.getOrDefault("pageNo", "1")));
        int size = Math.max(1, number(r.query.getOrDefault("pageSize", "45")));
        Plan p = plan(u, deviceId);
        // Checked after the parameters, so a bad time or page gives 409 before a channel that is
        // off the plan gives NotAuthorizedDevice (403).
        if (p == null || !p.channels.contains(ch)) {
            throw fail("NotAuthorizedDevice");
        }
        List<Camera.Recording> hits = new ArrayList<>();
        for (Camera.Recording rec : cloudVideos(u, deviceId, ch)) {
            if (rec.start.isBefore(since) || rec.start.isAfter(until)) {
                continue;
            }
            for (String k : rec.keywords) {
                if (words.contains(k)) {
                    hits.add(rec);
                    break;
                }
            }
        }
        List<Object> data = new ArrayList<>();
        // Page 2 of size 45 covers hits 45..89. A page past the end gives empty data, while
        // totalCount still counts every hit.
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) {
            Camera.Recording rec = hits.get(i);
            // Keyword1 carries the recording's confidence value.
            data.add(obj("evideoId", (long) rec.id, "Keyword1", rec.confidence, "deviceId", deviceId, "userId", u.email,
                    "subdeviceId", String.valueOf(rec.channel), "evideoTime", Times.cloud(rec.start),
                    "thumbnailLocation", thumbnailUrl(rec), "imageId", "img-" + rec.id));
        }
        return obj("data", obj("Summary", obj("totalCount", hits.size(), "dataCount", data.size()), "data", data));
    }

    // ------------------------------------------------------------------ timelapse

    /** groupby=today: which devices may make one today; groupby=noday: the jobs made in [since, until]. */
    private Object timelapseQuery(TinyHttps.Request r) {
        User u = auth(r);
        String groupby = need(r, "groupby");
        // deviceIds is comma-separated, and every id must be one of the caller's devices before
        // anything is answered.
        List<String> ids = List.of(need(r, "deviceIds").split(","));
        for (String id : ids) {
            device(u, id);
        }
        Instant now = Instant.now();
        List<Object> data = new ArrayList<>();
        if (groupby.equals("today")) {
            for (String id : ids) {
                int today = madeToday(u, id, now);
                // isAuthorized is sent as the string "true" or "false". It needs a plan and fewer
                // than TIMELAPSE_PER_DAY jobs today.
                data.add(obj("deviceId", id, "timelapseTime", Times.cloud(now), "timelapseCount", today,
                        "isAuthorized", String.valueOf(plan(u, id) != null && today < TIMELAPSE_PER_DAY)));
            }
            return obj("data", obj("data", data));
        }
        if (!groupby.equals("noday")) {
            throw fail("InvalidArgumentError");
        }
        Instant since = needTime(r, "since");
        Instant until = needTime(r, "until");
        for (Timelapse t : timelapses) {
            // created is cut to whole seconds before the comparison, so a range ending on the
            // second the job was made still includes it.
            Instant created = t.created.truncatedTo(ChronoUnit.SECONDS);
            if (t.email.equals(u.email) && ids.contains(t.deviceId) && !created.isBefore(since) && !created.isAfter(until)) {
                data.add(obj("timelapseId", t.id, "deviceId", t.deviceId, "userId", u.email,
                        "subdeviceId", String.valueOf(t.channel), "since", Times.cloud(t.since), "until", Times.cloud(t.until),
                        "jobStatus", t.status(now), "numberOfVideos", t.videos, "created", Times.cloud(t.created),
                        "elapsedTime", Duration.between(t.created, now).getSeconds(), "downloadCount", t.downloads));
            }
        }
        // An empty result is answered with TimelapseNotFoundError (404) rather than an empty list.
        if (data.isEmpty()) {
            throw fail("TimelapseNotFoundError");
        }
        return obj("data", obj("Summary", obj("totalCount", data.size(), "nextTimestamp", ""), "data", data));
    }

    private int madeToday(User u, String deviceId, Instant now) {
        // Days follow the JVM's default time zone. Jobs on every channel count, so the daily limit
        // applies per device.
        LocalDate today = now.atZone(ZoneId.systemDefault()).toLocalDate();
        int n = 0;
        for (Timelapse t : timelapses) {
            if (t.email.equals(u.email) && t.deviceId.equals(deviceId) && t.created.atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
                n++;
            }
        }
        return n;
    }

    /** Needs a plan, no job still running on that channel, fewer than TIMELAPSE_PER_DAY today, and 2+ cloud events in the range. */
    private Object createTimelapse(TinyHttps.Request r, String deviceId, String channel) {
        // The checks run in a fixed order that sets which error wins: a job still running on the
        // channel reports TimelapseInProgress even when the daily limit is also reached. until
        // must be strictly after since.
        User u = auth(r);
        Device d = device(u, deviceId);
        int ch = channel(d, channel);
        Instant since = needTime(r, "since");
        Instant until = needTime(r, "until");
        if (!until.isAfter(since)) {
            throw fail("InvalidArgumentError");
        }
        if (plan(u, deviceId) == null) {
            throw fail("NotAuthorizedDevice");
        }
        Instant now = Instant.now();
        for (Timelapse t : timelapses) {
            // Only a job on the same channel blocks, so other channels of the device can start
            // their own.
            if (t.email.equals(u.email) && t.deviceId.equals(deviceId) && t.channel == ch && t.status(now) < 2) {
                throw fail("TimelapseInProgress");
            }
        }
        if (madeToday(u, deviceId, now) >= TIMELAPSE_PER_DAY) {
            throw fail("ExceedTimelapseLimit");
        }
        int videos = 0;
        for (Camera.Recording rec : cloudVideos(u, deviceId, ch)) {
            if (!rec.start.isBefore(since) && !rec.start.isAfter(until)) {
                videos++;
            }
        }
        // With fewer than 2 cloud events in the range, the answer is LessThanMinimumVideo (412).
        if (videos < 2) {
            throw fail("LessThanMinimumVideo");
        }
        Timelapse t = new Timelapse();
        t.id = "tl-" + nextTimelapseId++;
        t.email = u.email;
        t.deviceId = deviceId;
        t.channel = ch;
        t.since = since;
        t.until = until;
        t.created = now;
        t.videos = videos;
        timelapses.add(t);
        return CREATED;
    }

    private Object timelapseToken(TinyHttps.Request r, String deviceId, String channel, String id) {
        User u = auth(r);
        int ch = channel(device(u, deviceId), channel);
        for (Timelapse t : timelapses) {
            if (t.id.equals(id) && t.email.equals(u.email) && t.deviceId.equals(deviceId) && t.channel == ch) {
                // A job younger than 10 seconds is still running and answers TimelapseInProgress
                // (404).
                if (t.status(Instant.now()) < 2) {
                    throw fail("TimelapseInProgress");
                }
                // Counted each time a link is issued, whether or not it is fetched.
                t.downloads++;
                String name = String.format("timelapse_%s_ch%02d_%s.mp4", deviceId, ch, t.id);
                // Two seconds per event, so a job over 4 events gives an 8-second file, seeded
                // with the job id's hashCode.
                int seconds = 2 * t.videos;
                String url = store(name, () -> Media.mp4(t.id.hashCode(), seconds));
                return obj("data", obj("expires_in", 3600, "type", "video/mp4", "fileName", name, "fileLocation", url,
                        "storageLocation", url, "downloadCount", String.valueOf(t.downloads),
                        "elapsedTime", Duration.between(t.created, Instant.now()).getSeconds()));
            }
        }
        throw fail("TimelapseNotFoundError");
    }

    // ------------------------------------------------------------------ plans

    private Object planList(TinyHttps.Request r) {
        User u = auth(r);
        Instant now = Instant.now();
        List<Object> out = new ArrayList<>();
        for (Plan p : plans) {
            if (!p.email.equals(u.email)) {
                continue;
            }
            // 4 units per second of each current cloud copy: three 10-second events give 120.
            // Deleted or unsubscribed recordings do not count.
            long usedKb = 0;
            for (Camera.Recording rec : cloudVideos(u, p.deviceId, 0)) {
                usedKb += 4L * rec.seconds;
            }
            // storageSizeLimit is 10 × 1024 × 1024 = 10485760, in the same unit as
            // storageSizeUsed. remainingDates truncates, so 29 days and 23 hours give 29.
            out.add(obj("subscriptionId", p.id, "deviceId", p.deviceId, "planId", "cloud-30", "planName", "Cloud 30 days",
                    "creationDate", Times.cloud(p.created), "expirationDate", Times.cloud(p.expires),
                    "storageSizeLimit", 10L * 1024 * 1024, "storageSizeUsed", usedKb,
                    "remainingDates", Duration.between(now, p.expires).toDays(), "historyPeriod", 30,
                    "subdeviceSizeLimit", p.channelLimit, "simpliSearch", 1, "planType", 2, "isupdated", 0,
                    "serviceInfo", List.of(obj("deviceId", p.deviceId, "subdeviceId", new ArrayList<>(p.channels)))));
        }
        return obj("data", obj("subscriptions", out));
    }

    private Plan planFor(User u, String subscriptionId, String deviceId) {
        for (Plan p : plans) {
            if (p.id.equals(subscriptionId) && p.email.equals(u.email)) {
                // A subscription the caller owns but for another device gives DeviceNotExists
                // rather than SubscriptionNotExists.
                if (!deviceId.equals(p.deviceId)) {
                    throw fail("DeviceNotExists");
                }
                return p;
            }
        }
        throw fail("SubscriptionNotExists");
    }

    private Object planClear(TinyHttps.Request r, String subscriptionId, String deviceId) {
        // The plan stays, so isPaid remains true. Its recordings leave the cloud lists without
        // being flagged, and they come back when a channel is added again.
        planFor(auth(r), subscriptionId, deviceId).channels.clear();
        return obj();
    }

    private Object planAdd(TinyHttps.Request r, String subscriptionId, String deviceId, String channel) {
        User u = auth(r);
        Plan p = planFor(u, subscriptionId, deviceId);
        int ch = channel(device(u, deviceId), channel);
        // Re-adding a channel already covered is allowed even at the limit: with limit 2 and {1,
        // 2}, adding 2 gives 201 while adding 3 gives ExceedSubscriptionLimit.
        if (!p.channels.contains(ch) && p.channels.size() >= p.channelLimit) {
            throw fail("ExceedSubscriptionLimit");
        }
        p.channels.add(ch);
        return CREATED;
    }

    // ------------------------------------------------------------------ board, TURN

    private Object board(String lang, String kind) {
        List<Article> list = new ArrayList<>();
        // The kind is checked before the language, so an unknown kind gives 404 even with a bad
        // language.
        switch (kind) {
            case "popupNotice":
                for (Article a : notices) {
                    if (a.popup) {
                        list.add(a);
                    }
                }
                break;
            case "boardNotice":
                list.addAll(notices);
                break;
            case "FAQ":
                list.addAll(faqs);
                break;
            default:
                throw fail("ResourceNotFound");
        }
        // Only these four codes are accepted, and all of them get the same text.
        if (!List.of("en", "ko", "fr", "es").contains(lang)) {
            throw fail("InvalidArgumentError");
        }
        // popupNotice with no popup notices answers 404 rather than an empty list.
        if (list.isEmpty()) {
            throw fail("ResourceNotFound");
        }
        List<Object> data = new ArrayList<>();
        for (Article a : list) {
            data.add(obj("articleId", a.id, "title", a.title, "body", a.body, "contentType", "text",
                    "created", Times.cloud(a.created), "popupFlag", a.popup ? "Y" : "N"));
        }
        return obj("summary", obj("totalCount", data.size()), "data", data);
    }

    private Object emergency(String lang) {
        // The language is not used. With no entries the answer is 404.
        if (emergencies.isEmpty()) {
            throw fail("ResourceNotFound");
        }
        return obj("data", emergencies);
    }

    private Object addEmergency(TinyHttps.Request r) {
        JsonObject b = body(r);
        // Needs no token. time defaults to "" and type to 1; inserting at 0 keeps the newest
        // first.
        emergencies.add(0, obj("title", need(b, "title"), "body", need(b, "body"),
                "time", b.has("time") ? b.get("time").getAsString() : "", "created", Times.cloud(Instant.now()),
                "type", b.has("type") ? b.get("type").getAsInt() : 1));
        return CREATED;
    }

    /** "Y" when a notice (or FAQ entry, for help) is less than a week old. */
    private Object newPosts() {
        Instant weekAgo = Instant.now().minus(Duration.ofDays(7));
        // Counts only entries created strictly after a week ago.
        boolean notice = notices.stream().anyMatch(a -> a.created.isAfter(weekAgo));
        boolean help = faqs.stream().anyMatch(a -> a.created.isAfter(weekAgo));
        return obj("notice", notice ? "Y" : "N", "help", help ? "Y" : "N");
    }

    /** The help page: the FAQ entries as HTML. */
    private Object helpPage() {
        // Each FAQ becomes an h2 title and a paragraph, in list order.
        StringBuilder html = new StringBuilder("<html><body><h1>Help</h1>");
        for (Article a : faqs) {
            html.append("<h2>").append(a.title).append("</h2><p>").append(a.body).append("</p>");
        }
        html.append("</body></html>");
        return new TinyHttps.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** TURN REST credentials: user "<expiry>:<userId>", password base64(HMAC-SHA1(secret, user)). */
    private Object turnToken(TinyHttps.Request r) {
        User u = auth(r);
        // The user name is expiry seconds (now + 86400), a colon and the email. The HMAC is
        // computed over that whole string with the key made at construction.
        String user = (System.currentTimeMillis() / 1000 + TOKEN_TTL_SECONDS) + ":" + u.email;
        String credential;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(turnSecret, "HmacSHA1"));
            credential = Base64.getEncoder().encodeToString(mac.doFinal(user.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String base = turnHost + ":3478";
        // STUN and TURN share host and port 3478, and TURN is offered over both UDP and TCP.
        return obj("data", obj("iceServers", List.of(
                obj("urls", List.of("stun:" + base)),
                obj("urls", List.of("turn:" + base + "?transport=udp", "turn:" + base + "?transport=tcp"),
                        "username", user, "credential", credential))));
    }
}
