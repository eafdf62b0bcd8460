/*
 * Describes one timelapse job for a device channel: its id, owner, time range and job status,
 * filled from string and int values in the constructor.
 */
package com.priveria.libs.hbird.device.model;

public class TimelapseInfo {
    public String timelapseId;
    public String deviceId;
    public String userId;
    public int channelNum;
    public String sinceTime;
    public String untilTime;
    public int jobStatus;


    public TimelapseInfo(String timelapseId, String deviceId, String userId, String channelNum, String sinceTime, String untilTime, int jobStatus) {
        this.timelapseId = timelapseId;
        this.deviceId = deviceId;
        this.userId = userId;
        // The channel string is parsed and unboxed, e.g. "2" becomes 2; a non-numeric or null
        // value throws NumberFormatException.
        this.channelNum = Integer.valueOf(channelNum);
        this.sinceTime = sinceTime;
        this.untilTime = untilTime;
        this.jobStatus = jobStatus;
    }
}
