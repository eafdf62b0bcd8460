/*
 * Maps numeric result codes from SUNAPI responses to named constants. UNKNOWN (-1) is the fallback
 * that both the lookup and the response models use when no code is available.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi;

public enum SUNAPI_ERROR {
    UNKNOWN(-1),
    OK(200),
    TIMEOUT_WAS_REACHED(28),
    INVALID_SUBMENU(600),
    INVALID_ACTION(601),
    INVALID_PARAMETER(602),
    MISSING_REQUIRED_PARAMETER(603),
    INVALID_VALUE(604),
    LIST_IS_FULL(605),
    DUPLICATE_VALUE(606),
    UNKNOWN_ERROR(607),
    FEATURE_NOT_IMPLEMENTED_OR_NOT_SUPPORTED(608),
    NOT_AUTHORIZED(609),
    CANNOT_ACCESS_RESOURCE(610),
    INVALID_FILE(611),
    CONFIGURATION_NOT_FOUND(612),

    REQUESTED_PARAMETER_IS_NOT_FOUND(700),

    ERROR_IN_XML_FILE(701),

    ACCOUNT_BLOCKED(490),
    ACCOUNT_BLOCKED_NEW(423),
    ADDITIONAL_PASSWORD_REQUIRED(491)
    ;

    private int code;

    SUNAPI_ERROR(int code) {
        this.code = code;
    }

    /**
     * Scans all constants in order and returns the first whose code matches; any unlisted code,
     * such as 500, gives UNKNOWN. It is an instance method, so it must be called on a constant,
     * for example OK.getError(602), which yields INVALID_PARAMETER.
     */
    public SUNAPI_ERROR getError(int code) {
        SUNAPI_ERROR[] enums = SUNAPI_ERROR.values();

        for (SUNAPI_ERROR error : enums) {
            if (error.getCode() == code) {
                return error;
            }
        }

        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
