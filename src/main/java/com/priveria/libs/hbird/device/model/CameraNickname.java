/*
 * Pairs a subdevice id with the nickname to show for it.
 */
package com.priveria.libs.hbird.device.model;

public class CameraNickname {
    public String subdeviceId;
    public String subdeviceNickname;
    public CameraNickname(String id, String nickname) {
        this.subdeviceId = id;
        this.subdeviceNickname = nickname;
    }
}
