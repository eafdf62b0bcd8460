/*
 * Reply to a device login check. getCode and getMessage read the response code and text from
 * message, so message must be non-null before either is called.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import com.priveria.libs.hbird.net.BaseCommandModel;

public class DeviceLoginModel extends BaseCommandModel {
    public String type;
    public String tid;
    public String command;
    public Message message;

    @Override
    public int getCode() {
        return message.responseCode;
    }

    @Override
    public String getMessage() {
        return message.responseMessage;
    }

    public class Message
    {
        public int responseCode;
        public String responseMessage;
    }
}
