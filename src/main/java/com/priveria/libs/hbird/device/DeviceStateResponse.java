/*
 * Holds the state of one device together with the states of its channels, keyed by channel number.
 * setChannelState adds or replaces entries in a map created empty by the constructor, and the
 * getters read it back.
 */
package com.priveria.libs.hbird.device;

import java.util.HashMap;

public class DeviceStateResponse {

    private String deviceId;
    private StateDevice dState;
    private HashMap<Integer, StateChannel> channelState;

    public DeviceStateResponse(String deviceId, StateDevice dState) {
        this.deviceId = deviceId;
        this.dState = dState;
        this.channelState = new HashMap<>();
    }

    public void setChannelState(int channel, StateChannel chState) {
        channelState.put(channel, chState);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public StateDevice getDeviceState() {
        return dState;
    }

    /**
     * Returns the live map, so changes made by a caller change this response.
     */
    public HashMap<Integer, StateChannel> getChannelState() {
        return channelState;
    }

    /**
     * Returns null for a channel that was never set.
     */
    public StateChannel getChannelState(int channel) {
        return channelState.get(channel);
    }
}
