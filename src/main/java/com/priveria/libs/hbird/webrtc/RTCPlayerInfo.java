/*
 * Holds the creation and display settings for a WebRTC player as public fields with defaults.
 * toString prints isAutoLogin, deviceId, cameraId, rtspId and rtspPw, one per line.
 */
package com.priveria.libs.hbird.webrtc;

/**
 * WebRTC 생성 및 환경 설정 정보
 *
 */
public class RTCPlayerInfo {

	public String uri;
	public String deviceId; // 디바이스 아이디
	public String cameraId; // 카메라 아이디
	public String rtspId;
	public String rtspPw;
	public int count;
	public String backgroundColor = "#303443";

	public boolean display_hud = false;
	public String save_remote_video_to_file;
	/**
	 * The saved remote video defaults to 640 by 480.
	 */
	public int save_remote_video_to_file_height = 480;
	public int save_remote_video_to_file_width = 640;

	public int video_height = 0;
	public int video_width = 0;
	/**
	 * The frame rate defaults to 15, while the video width and height default to 0.
	 */
	public int video_fps = 15;
	public boolean isPlayerback = false;
	public boolean isMultiPlayback = true;

	public String startTime;
	public String endTime;

	public boolean isSingle = true;

	public boolean isAutoLogin = true;

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("isAutoLogin ").append(isAutoLogin).append("\n");
		sb.append("deviceId ").append(deviceId).append("\n");
		sb.append("cameraId ").append(cameraId).append("\n");
		sb.append("rtspId ").append(rtspId).append("\n");
		sb.append("rtspPw ").append(rtspPw).append("\n");
		return sb.toString();
	}
}
