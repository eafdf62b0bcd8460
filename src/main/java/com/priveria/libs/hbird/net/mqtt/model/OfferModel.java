/*
 * Offer message with login fields, a time range, the SDP, and a response code that defaults to 0.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class OfferModel {

    public String type;
    public String tid;
    public String command;
    public Message message = new Message();

    public class Message
    {
        public String id;
        public String password;
        public String starttime;
        public String endtime;
        public int responseCode = 0;
        public String sdp;
    }
}
