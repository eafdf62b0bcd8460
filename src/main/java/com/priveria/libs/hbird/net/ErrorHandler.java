/*
 * Maps server error messages to a fixed set of result codes. Each HttpErrorCode constant pairs an
 * HTTP status, the exact message text the server sends and a distinct return number. getErrorType
 * finds a constant by exact message match. HttpExecutor uses it to turn the message in an error
 * body into the code of an HttpResult.
 */
package com.priveria.libs.hbird.net;

public class ErrorHandler {

    /**
     * Searches the constants in declaration order for one whose message equals errMessage exactly,
     * with case counting. No match, a null argument, or a match on NONE through "None" all give
     * NG, so callers never receive NONE. Example: "UserNotExists" returns UserNotExists, while
     * "usernotexists" returns NG.
     */
    public static HttpErrorCode getErrorType(String errMessage) {
        HttpErrorCode eType = HttpErrorCode.NONE;
        for(HttpErrorCode oneType : HttpErrorCode.values()) {
            if(oneType.isSameErrorCode(errMessage)) {
                eType = oneType;
                break;
            }
        }
        if(eType.equals(HttpErrorCode.NONE)) {
            eType = HttpErrorCode.NG;
        }
        return eType;
    }

    public enum HttpErrorCode {
        NONE(200, "None", 1),
        SUCCESS(200, "Success", 1000),

        InavalidTokenError(401, "InvalidTokenError", 1001),
        InternalServerError(500, "InternalServerError", 1002),
        MissingParameterError(409, "MissingParameterError", 1003),
        InvalidArgumentError(409, "InvalidArgumentError", 1004),
        UserNotExists(404, "UserNotExists", 1005),
        InvalidPasswordError(401, "InvalidPasswordError", 1006),
        NotAuthorizedDevice(403, "NotAuthorizedDevice", 1007),
        UserAlreadyExists(409, "UserAlreadyExists", 1008),
        DeviceAlreadyExists(409, "DeviceAlreadyExists", 1009),
        RequestToDeviceTimeout(400, "RequestToDeviceTimeout", 1010),
        PlanIdNotExists(404, "PlanIdNotExists", 1011),
        PaymentError(500, "PaymentError", 1012),
        SubscriptionNotExists(404, "SubscriptionNotExists", 1013),
        ExceedSubscriptionLimit(403, "ExceedSubscriptionLimit", 1014),
        DeviceNotExists(404, "DeviceNotExists", 1015),
        ExceedBatchJobSize(403, "ExceedBatchJobSize", 1016),
        ExceedMaximumOfDevices(409, "ExceedMaximumOfDevices", 1017),
        ResourceNotFound(404, "ResourceNotFound", 1018),
        AccountLocked(423, "AccountLocked", 1019),
        ExceedTimelapseLimit(403, "ExceedTimelapseLimit", 1020),
        LessThanMinimumVideo(412, "LessThanMinimumVideo", 1021),
        TimelapseNotFoundError(404, "TimelapseNotFoundError", 1022),
        TimelapseInProgress(404, "TimelapseInProgress", 1023),
        ImpossibleUseThisSubscription(409, "ImpossibleUseThisSubscription", 1024),

        /**
         * These messages are full sentences rather than identifiers, so the server text must match
         * including punctuation and spaces.
         */
        DeviceLoginUnauthorized(401, "Error, Unauthorized", 8000),
        DeviceLoginAccountLock(423, "Error, account locked for 30 seconds.", 8001),

        /**
         * 901 and 902 are not standard HTTP statuses; this enum uses them for token failures.
         */
        UserTokenError(901, "UserTokenNull", 9001), //토큰이 없는경우
        RefreshTokenError(902, "RequireRefreshToken", 9002), //리프레쉬 토큰을 요구할때

        TIMEOUT(200, "TimeoutError", 9997),
        CONNERROR(200, "ConnectError", 9998),

        NG(200, "UnknownError", 9999);

        /**
         * httpErrNum is the status the constant stands for; retErrorNum is the number returned by
         * getRetNum.
         */
        int httpErrNum;
        int retErrorNum;
        String errMessage = null;

        HttpErrorCode(int hErrNum, String errMessage, int retErrorNum) {
            this.httpErrNum = hErrNum;
            this.errMessage = errMessage;
            this.retErrorNum = retErrorNum;
        }

        public int getHttpErrNum() {
            return httpErrNum;
        }

        public String getErrmessage() {
            return errMessage;
        }
        public int getRetNum() {
            return retErrorNum;
        }

        public boolean isSameErrorCode(String errMessage) {
            return this.errMessage.equals(errMessage);
        }
    }
}
