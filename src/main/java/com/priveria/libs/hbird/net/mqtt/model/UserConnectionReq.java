/*
 * User-connection request with the userConnection command and user type. Its message defaults
 * clientType to android. The date is stamped through DateUtil when Message is created, which
 * happens when the request itself is constructed.
 */
package com.priveria.libs.hbird.net.mqtt.model;

import com.priveria.libs.hbird.net.mqtt.MqttInfo;
import com.priveria.libs.hbird.util.DateUtil;

public class UserConnectionReq {

    public String command = MqttInfo.Command.USER_CONNECTION;
    public String type = MqttInfo.Type.USER;
    public String tid;

    public Message message = new Message();

    public class Message
    {
        public String uuid;
        public String clientType = MqttInfo.ClientType.ANDROID;
        public String client;
        public String date= DateUtil.getDateTime(System.currentTimeMillis());
    }
}
