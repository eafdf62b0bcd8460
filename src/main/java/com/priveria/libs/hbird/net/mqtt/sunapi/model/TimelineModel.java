/*
 * Holds the parsed reply to a timeline search. Its message carries the response code and text
 * plus, for each channel, a list of results with start time, end time, type and a numeric result.
 * getCode and getMessage read the code and text from message, and fall back to
 * SUNAPI_ERROR.UNKNOWN when message is absent.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi.model;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseCommandModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.SUNAPI_ERROR;

public class TimelineModel extends BaseCommandModel {

    public String command;
    public Message message;
    public String type;
    public String tid;

    public class Message {
        public class ResponseData {
            public class TimeLineSearchResults {

                @SerializedName("Channel")
                public int channel;

                public class Results {
                    @SerializedName("EndTime")
                    public String endTime;

                    /**
                     * Result is read as a long here, while the calendar search reply reads its
                     * Result as a String.
                     */
                    @SerializedName("Result")
                    public long result;

                    @SerializedName("StartTime")
                    public String startTime;

                    @SerializedName("Type")
                    public String type;
                }
                @SerializedName("Results")
                public Results[] results;
            }
            @SerializedName("TimeLineSearchResults")
            public TimeLineSearchResults[] timeLineSearchResults;
        }

        public int responseCode;
        public String responseMessage;
        public ResponseData responseData;

    }

    @Override
    public int getCode() {
        // Returns message.responseCode, or -1 when no message object was parsed; getMessage
        // mirrors this with "UNKNOWN".
        if(message != null) {
            return message.responseCode;
        }
        return SUNAPI_ERROR.UNKNOWN.getCode();
    }

    @Override
    public String getMessage() {
        if(message != null) {
            return message.responseMessage;
        }
        return SUNAPI_ERROR.UNKNOWN.name();
    }
}
