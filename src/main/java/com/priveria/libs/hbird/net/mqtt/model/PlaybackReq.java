/*
 * Builds one request whose message shape depends on which make method is called. Each make method
 * replaces message with a new subtype instance, so the last call wins. makeMessage gives an empty
 * body, makePlaybackMessage a time range, makeLiveMessage a channel and stream type, and
 * makeLiveStopMessage a channel.
 */
package com.priveria.libs.hbird.net.mqtt.model;

public class PlaybackReq {
    public String command = "playback";
    public String type;
    public String tid;
    /**
     * Null until one of the make methods runs.
     */
    public Message message = null;


    public class Message {

    }
    // ------------- playback
    public void makeMessage() {
        message = new Message();
    }

    public class PlaybackMessage extends Message
    {
        public String starttime;
        public String endtime;
        public boolean iFrameMode;
    }

    public void makePlaybackMessage(String starttime,String endtime,boolean iFrameMode) {
        message = new PlaybackMessage();
        ((PlaybackMessage)message).starttime = starttime;
        ((PlaybackMessage)message).endtime = endtime;
        ((PlaybackMessage)message).iFrameMode = iFrameMode;
    }

    // ------------- live
    public class LiveMessage extends Message
    {
        public boolean iFrameMode;
        public int streamType;
        public int channel;
    }

    public void makeLiveMessage(int channel, int streamType, boolean iFrameMode) {
        message = new LiveMessage();
        ((LiveMessage)message).channel = channel;
        ((LiveMessage)message).streamType = streamType;
        ((LiveMessage)message).iFrameMode = iFrameMode;
    }

    // ------------- live stop
    public class LiveStopMessage extends Message
    {
        public boolean iFrameMode;
        public int channel;
    }
    public void makeLiveStopMessage(int channel, boolean iFrameMode) {
        // Only this method rewrites command and type, so the request becomes live/stop. A make
        // method called afterwards keeps these values; the others leave command at playback and
        // type untouched.
        command = "live";
        type = "stop";
        message = new LiveStopMessage();
        ((LiveStopMessage)message).channel = channel;
        ((LiveStopMessage)message).iFrameMode = iFrameMode;
    }
}
