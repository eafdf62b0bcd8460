/*
 * Maps numeric result codes to named errors. getError scans values() in declaration order, returns
 * the first constant whose code matches, and falls back to UNKNOWN.
 */
package com.priveria.libs.hbird.net.mqtt;

public enum MQTT_ERROR {
    UNKNOWN(-1),
    DEFAULT(0),
    OK(200),
    UNAUTH(401),
    ACCOUNT_BLOCK(490),
    ACCOUNT_BLOCK_NEW(423);

    private int code;

    MQTT_ERROR(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * This is a linear scan, so 423 gives ACCOUNT_BLOCK_NEW and 500, which matches nothing, gives
     * UNKNOWN.
     */
    public MQTT_ERROR getError(int code) {
        for (MQTT_ERROR error : MQTT_ERROR.values()) {
            if (error.getCode() == code) {
                return error;
            }
        }
        return UNKNOWN;
    }
}
