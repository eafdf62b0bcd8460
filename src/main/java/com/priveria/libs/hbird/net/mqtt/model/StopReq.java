/*
 * Stop message for the live command with an empty body; tid starts null.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class StopReq {

    public final String type = "stop";
    public String tid;
    public String command = "live";

    public Message message = new Message();


    public class Message
    {

    }
}
