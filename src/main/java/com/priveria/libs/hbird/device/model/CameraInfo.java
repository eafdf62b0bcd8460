/*
 * Describes one camera channel of a device, with its identifiers, cloud and SimpliSearch flags and
 * current state. The constructor fills the identity fields; the nickname, state and service are
 * set afterwards.
 */
package com.priveria.libs.hbird.device.model;

import com.priveria.libs.hbird.device.StateChannel;

public class CameraInfo {
    public int index;
    public String deviceId; // deviceID
    public int channelNum; // 몇번째 채널
    public String mqttId;
    public String nickName;
    /**
     * Starts as OFF until a state is assigned.
     */
    public StateChannel state = StateChannel.OFF;
    public boolean isCloudCamera;
    public boolean isSimpliSearchCamera; // 심플서치 유/무
    public int service; // 카메라 서비스 상태

    public CameraInfo(int index, String deviceId, int channelNum, String mqttId,
                      boolean isCloudCamera, boolean isSimpliSearchCamera) {

        this.index = index;
        this.deviceId = deviceId;
        this.channelNum = channelNum;
        this.mqttId = mqttId;
        this.isCloudCamera = isCloudCamera;
        this.isSimpliSearchCamera = isSimpliSearchCamera;
    }

    /**
     * The constructor leaves nickName null; this is the only method that sets it.
     */
    public void setNickname(String nickName) {
        this.nickName = nickName;
    }
}
