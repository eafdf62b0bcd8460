/*
 * Playback reply whose command defaults to playback. Its message holds the response code and text
 * and is null until filled in.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import com.priveria.libs.hbird.net.BaseModel;

public class PlaybackModel extends BaseModel {

    public String type;
    public String tid;
    public String command = "playback";
    public Message message;

    public class Message
    {
        public int responseCode;
        public String responseMessage;
    }
}
