/*
 * Parsed user-connection message whose message holds the uuid, client type, client and date
 * strings.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class UserConnectionModel {


    public String command;
    public String type;
    public String tid;
    public Message message;

    public  class Message
    {
        public String uuid;
        public String clientType;
        public String client;
        public String date;
    }
}
