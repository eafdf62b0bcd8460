package com.priveria.libs.hbird.net;

/**
 * TIMEOUT is in milliseconds and is used for both connect and read. NONE_STRING and NONE_INT mark
 * request fields left unset.
 */
@SuppressWarnings("all")
public class NetInfo {

    /**
     * define http method
     */
    public enum METHOD {
        OPTIONS,
        GET,
        HEAD,
        POST,
        PUT,
        DELETE,
        TRACE
    }

    /**
     * define Http Connect Timeout and Read Timeout
     */
    public static final int TIMEOUT = 30000;
    /**
     * STRING_TYPE is null.
     */
    public static final String NONE_STRING = null;

    /**
     * INT_TYPE is Integer.MIN_VALUE.
     */
    public static final int NONE_INT = Integer.MIN_VALUE;
}
