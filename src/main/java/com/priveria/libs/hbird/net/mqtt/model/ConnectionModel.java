/*
 * Parsed connection message. Its message lists each subdevice's channel and status, the maximum
 * channel count and the device.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class ConnectionModel {

    public String type;
    public String tid;
    public String command;
    public Message message;


    public class Message{
        public SubDevice[] subdevices;
        public int maxChannel;
        public String device;

        public class SubDevice{
            public int channel;
            public String status;

        }
    }

}
