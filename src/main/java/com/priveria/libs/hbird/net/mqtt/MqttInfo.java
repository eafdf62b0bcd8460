/*
 * Collects the string constants that the request models put in their command, type and client type
 * fields. It also holds one static uuid.
 */
package com.priveria.libs.hbird.net.mqtt;

public class MqttInfo {
    /**
     * Static and mutable, so every caller in the process sees the same value.
     */
    public static String uuid;

    /**
     * Values for a request's command field. For example, CommandReq defaults to SUNAPI25 and
     * DeviceLoginReq to CHECK_PASSWORD.
     */
    public class Command {
        public final static String LIVE = "live";
        public final static String PLAYBACK = "playback";
        public final static String USER_CONNECTION = "userConnection";
        public final static String SUNAPI25 = "sunapi25";
        public final static String CHECK_PASSWORD = "checkPassword";

    }

    /**
     * Values for a request's type field. For example, CommandReq and DeviceLoginReq use GET and
     * UserConnectionReq uses USER.
     */
    public class Type {
        public final static String OFFER = "offer";
        public final static String ANSWER = "answer";
        public final static String CANDIDATE = "candidate";
        public final static String PAUSE = "pause";
        public final static String RESUME = "resume";
        public final static String STOP = "stop";
        public final static String PLAY = "play";
        public final static String GET = "get";
        public final static String USER = "user";
    }

    /**
     * Values for a client type. UserConnectionReq defaults its message's clientType to ANDROID.
     */
    public class ClientType {
        public final static String MOBILE = "mobile";
        public final static String ANDROID = "android";
    }
}
