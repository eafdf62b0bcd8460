/*
 * Holds the parsed reply to a calendar search, whose message carries a response code, a response
 * message and the search results. getCode and getMessage expose that code and message, and fall
 * back to SUNAPI_ERROR.UNKNOWN when no message was parsed.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi.model;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseCommandModel;
import com.priveria.libs.hbird.net.mqtt.sunapi.SUNAPI_ERROR;

public class CalendarModel extends BaseCommandModel {

    public String command;
    public Message message;
    public String type;
    public String tid;

    /**
     * The nesting follows the JSON body: message.responseData.CalenderSearchResults is an array
     * whose entries each hold a Channel number and a Result string.
     */
    public class Message {
        public class ResponseData {
            public class CalenderSearchResults {

                @SerializedName("Channel")
                public int channel;

                @SerializedName("Result")
                public String result;
            }

            @SerializedName("CalenderSearchResults")
            public CalenderSearchResults[] calenderSearchResults;

        }
        public int responseCode;
        public String responseMessage;
        public ResponseData responseData;
    }

    @Override
    public int getCode() {
        // A null message means the body had no message object; the two getters then report code -1
        // and the name "UNKNOWN".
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
