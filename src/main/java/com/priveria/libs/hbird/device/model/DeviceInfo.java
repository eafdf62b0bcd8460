/*
 * Describes one device: identity, connection URL, state, stream profiles, feature flags and the
 * list of its cameras. The constructor starts with no stream profile, an empty camera list and all
 * flags off, and getCameraInfo looks cameras up in that list.
 */
package com.priveria.libs.hbird.device.model;

import com.priveria.libs.hbird.device.StateDevice;

import java.util.ArrayList;

public class DeviceInfo {

    public int index;
    public String id; // deviceId
    public String nickName;     // nickName
    public String wssUrl;
    public StateDevice state = StateDevice.OFF;
    public int cameraCount;
    public ArrayList<CameraInfo> cameraList;

    public boolean isMobileProfile = false;
    public static final String STREAM_SUB       = "subStream";
    public static final String STREAM_MOBILE    = "mobileStream";
    /**
     * Marks that no sub or mobile stream profile is chosen; the constructor puts both fields to
     * it.
     */
    public static final int PROFILE_NONE        = -1;
    public int subStream;
    public int mobileStream;
    public boolean mobilePush;      // mobile Notification(push)
    public boolean isPaidDevice;
    public boolean isSimpliSearchDevice; // 해당 장치의 SimpliSearch(SS) 설정 여부
    public boolean isDeviceSubscribed;

    public DeviceInfo() {
        isMobileProfile = false;
        subStream = PROFILE_NONE;
        mobileStream = PROFILE_NONE;
        cameraList = new ArrayList<>();
        isPaidDevice = false;
        isSimpliSearchDevice = false;
        isDeviceSubscribed = false;
    }

    /**
     * Matches on channelNum, not on the camera's index field, returns the first match, and returns
     * null when there is none.
     */
    public CameraInfo getCameraInfo(int index) {
        for(CameraInfo i : cameraList){
            if(i.channelNum == index) return i;
        }
        return null;
    }

}
