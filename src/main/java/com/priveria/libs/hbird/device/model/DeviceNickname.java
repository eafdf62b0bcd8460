/*
 * Groups a device id and nickname with the nicknames of its cameras, held as an array of
 * CameraNickname.
 */
package com.priveria.libs.hbird.device.model;

public class DeviceNickname {
    public String deviceId;
    public String deviceNickname;
    public CameraNickname[] cameraNickList;
    public DeviceNickname(String deviceId, String nickname, CameraNickname[] newlist) {
        this.deviceId = deviceId;
        this.deviceNickname = nickname;
        this.cameraNickList = newlist;
    }
}
