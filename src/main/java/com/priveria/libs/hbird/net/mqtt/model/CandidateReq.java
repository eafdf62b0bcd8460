/*
 * Candidate message carrying a single ICE candidate. Message and its Candidate are both created
 * eagerly, so callers can fill in fields directly. tid starts at a fixed default.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class CandidateReq {
    public final String type = "candidate";
    public String tid = "android_12345";
    public String command = "live";
    public Message message = new Message();



    public class Message
    {
        public Candidate candidate = new Candidate();
        public class Candidate{
            public String candidate;
            public int sdpMLineIndex;
            public String sdpMid;
        }
    }
}
