/*
 * Device login check request with the checkPassword command and get type. The constructor places
 * the id and password inside message; tid starts null.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import com.priveria.libs.hbird.net.mqtt.MqttInfo;

public class DeviceLoginReq {
    public String tid;
    public String command = MqttInfo.Command.CHECK_PASSWORD;
    public String type = MqttInfo.Type.GET;
    public Message message = new Message();

    public class Message
    {
        public String id;
        public String password;
    }

    public DeviceLoginReq(String id,String password){
        this.message.id = id;
        this.message.password = password;
    }
}
