/*
 * Holds the type, command and tid strings of an event message, along with a nested Message shape
 * for channel events and a system event.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi.model;

import com.priveria.libs.hbird.net.BaseModel;

public class EventModel extends BaseModel {

    public class Message {
        public class SystemEvent {
        }

        public Object[] ChannelEvent;

        public SystemEvent systemEvent;
    }

    public String type;
    public String command;
    public String tid;


}
