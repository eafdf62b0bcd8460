/*
 * Candidate message that sends several ICE candidates at once. Candidate is a static nested class,
 * so entries can be built without an outer instance.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class CandidateArrayReq {

    public final String type = "candidate";
    public String command = "live";
    public String tid ;

    public static class Candidate{
        public String candidate;
        public int sdpMLineIndex;
        public String sdpMid;
    }

    public class Message
    {
        public Candidate[] candidate;
    }
    public Message message = new Message();
}
