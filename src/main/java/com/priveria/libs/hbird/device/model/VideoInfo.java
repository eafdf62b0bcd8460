/*
 * Describes one recorded video: its index, device, event type, channel, thumbnail, file name, time
 * and duration. The no-argument constructor gives unset values, and the other fills every field
 * directly.
 */
package com.priveria.libs.hbird.device.model;

import com.priveria.libs.hbird.device.DeviceManager;

public class VideoInfo {
    public long index;
    public String deviceid;
    public DeviceManager.EventType eventType;
    public String channelNum;
    public String thumbnailUrl;
    public String fileName;
    public String time;
    public int duration;

    /**
     * Unset markers: -1 for index and duration, empty strings for the text fields, and a null
     * event type.
     */
    public VideoInfo() {
        index = -1;
        deviceid = "";
        eventType = null;
        channelNum = "";
        thumbnailUrl = "";
        fileName = "";
        time = "";
        duration = -1;
    }

    /**
     * The int index is widened into the long field, and the channel is kept as a string here,
     * unlike the int channelNum in the other models.
     */
    public VideoInfo(int index,
                     String deviceId,
                     DeviceManager.EventType eventType,
                     String channelNum,
                     String thumbnailUrl,
                     String fileName,
                     String time,
                     int duration) {
        this.index = index;
        this.deviceid = deviceId;
        this.eventType = eventType;
        this.channelNum = channelNum;
        this.thumbnailUrl = thumbnailUrl;
        this.fileName = fileName;
        this.time = time;
        this.duration = duration;
    }
}
