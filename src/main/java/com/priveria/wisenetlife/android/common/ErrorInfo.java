/*
 * Maps numeric error codes, grouped as HTTP, MQTT and connection codes, to an ErrorType that
 * carries the string resource to show. getErrorType scans the enum in declaration order and starts
 * from NG, so any unknown code yields the generic network message.
 */
package com.priveria.wisenetlife.android.common;

import com.priveria.wisenetlife.android.R;

public class ErrorInfo {

    /**
     * Example: 1006 returns HttpInvalidPassword with error_email_or_password, while 42 matches
     * nothing and returns NG. The first match wins, so a duplicated code would resolve to the
     * earlier constant.
     */
    public static ErrorType getErrorType(int errNum)
    {
        ErrorType errorType = ErrorType.NG;

        for (ErrorType errType : ErrorType.values()) {
            if(errType.isSameErrorNum(errNum)) {
                errorType = errType;
                break;
            }
        }

        return errorType;
    }

    public enum ErrorType
    {

        // HTTP

        // Success
        HttpSuccess(1000, R.string.ready),

        // Error - general
        HttpInavalidToken(1001, R.string.error_network),
        HttpInternalServerError(1002, R.string.error_network),
        HttpMissingParameter(1003, R.string.error_network),
        HttpInvalidArgument(1004, R.string.error_network),
        /**
         * Unknown user and wrong password share one message, so the user sees the same text in
         * either case.
         */
        HttpUserNotExists(1005, R.string.error_email_or_password),
        HttpInvalidPassword(1006, R.string.error_email_or_password),
        HttpNotAuthorizedDevice(1007, R.string.error_network),
        HttpUserAlreadyExists(1008, R.string.error_exist_email),
        HttpDeviceAlreadyExists(1009, R.string.error_exist_device),

        HttpRequestToDeviceTimeout(1010, R.string.error_myplan_channelchange),
        HttpPlanIdNotExists(1011, R.string.error_network),
        HttpPaymentError(1012, R.string.error_network),
        HttpSubscriptionNotExists(1013, R.string.error_network),
        HttpExceedSubscriptionLimit(1014, R.string.error_network),
        HttpDeviceNotExists(1015, R.string.error_network),
        HttpExceedBatchJobSize(1016, R.string.error_network),
        HttpExceedMaximumOfDevices(1017, R.string.error_device_max),
        HttpResourceNotFound(1018, R.string.error_not_found),
        HttpAccountLocked(1019, R.string.error_account_lock),
        HttpExceedTimelapseLimit(1020, R.string.error_timelapse_exceedlimit),
        HttpLessThanMinimumVideo(1021, R.string.error_timelapse_less_video),
        HttpTimelapseNotFoundError(1022, R.string.error_network),
        HttpTimelapseInProgress(1023, R.string.error_timelapse_inprogress),
        HttpImpossibleUseThisSubscription(1024, R.string.error_network),

        // MQTT
        MqttDeviceLoginUnauthorized(8000, R.string.error_network),
        MqttDeviceLoginAccountLock(8001, R.string.error_device_account_lock),

        // Connection Error
        CONNERROR(9998, R.string.error_network),

        // Etc. & No define always last
        NG(9999, R.string.error_network);

        /**
         * errNum is the numeric code matched by isSameErrorNum, and errMessage is a string
         * resource id.
         */
        int errNum;
        int errMessage;

        ErrorType(int errNum, int errMessage)
        {
            this.errNum = errNum;
            this.errMessage = errMessage;
        }

        public int getErrNum() {
            return errNum;
        }

        public int getErrMessage() {
            return errMessage;
        }

        public boolean isSameErrorNum(int errNum)
        {
            return (this.errNum == errNum);
        }

        /**
         * True only for code 1000, HttpSuccess; every other constant, NG included, counts as a
         * failure.
         */
        public boolean isSuccess()
        {
            return (errNum == HttpSuccess.getErrNum());
        }
    }

}
