/*
 * Holds the settings RTCMqtt reads to pick its client and topics, fill offer credentials and set
 * the playback range; getServerURL builds the broker address.
 */
package com.priveria.libs.hbird.webrtc;

import android.content.Context;
import android.os.SystemClock;

/**
 * WebRTC MQTT 정보
 *
 */
public class RTCMqttInfo {
	public static final String SCHEMA = "ssl://%s";

	public Context context;
	public String serverHost;
	public String userId;
	public String userPw;
	public String rtspId;
	public String rtspPw;
	/**
	 * The default id uses the calling thread's CPU time in milliseconds as its suffix.
	 */
	public String clientId = "clientId" + SystemClock.currentThreadTimeMillis();
	public String deviceId; // 디바이스 아이디
	public String cameraId; // 카메라 아이디
	public int count;
	public int serverKeepAliveInterval;
	public int streamType;
	public String endtime;
	public String starttime;
	public boolean isPlayback = false;
	public boolean isSingle = true;
	public RTCPlayer rtcPlayer;

	public String getServerURL() {
		return String.format(SCHEMA, serverHost);
	}

}
