/*
 * Answer message with a fixed type, a live command by default, a tid, and an SDP with a response
 * code.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class AnswerReq {

    public final String type = "answer";
    public String command = "live";
    public String tid;

    public Message message = new Message();


    public class Message
    {
        public String sdp;
        public int responseCode;
    }
}
