/*
 * Offer request with a fixed type, a live command by default, and a message holding the SDP,
 * stream type, login fields, time range, iFrameMode and ICE servers. The outer addIceServer
 * delegates to Message, which wraps the three values in a new IceServers entry and appends it. The
 * list therefore keeps call order and accepts duplicates.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import java.util.ArrayList;

public class OfferReq {
    public final String type = "offer";
    public String tid = "android_12345";
    public String command = "live";
    public Message message = new Message();



    public class Message
    {
        public String sdp;
        public int streamType;

        public String id;
        public String password;

        public String starttime;
        public String endtime;

        public int iFrameMode = 0;

        /**
         * Starts empty rather than null, so a request with no added servers carries an empty list.
         */
        public ArrayList<IceServers> iceServers = new ArrayList<>();

        public class IceServers
        {
            public String[] urls;
            public String username;
            public String credential;
        }

        public void addIceServer(String[] urls, String username, String credential)
        {
            IceServers ice = new IceServers();
            ice.urls = urls;
            ice.username = username;
            ice.credential = credential;
            iceServers.add(ice);
        }
    }

    public void addIceServer(String[] urls, String username, String credential)
    {
        message.addIceServer(urls,username,credential);
    }
}
