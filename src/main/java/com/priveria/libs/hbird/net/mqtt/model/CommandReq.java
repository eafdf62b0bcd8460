/*
 * Command message that by default issues a get with the sunapi25 command. message.uri must be set,
 * while header and body start with fixed placeholder values.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import com.priveria.libs.hbird.net.mqtt.MqttInfo;

public class CommandReq {
    public String tid;
    public String command = MqttInfo.Command.SUNAPI25;
    public String type = MqttInfo.Type.GET;
    public Message message = new Message();

    public class Message {
        public String header = "temp";
        public String uri;
        public String body = " ";
    }
}
