/*
 * Callbacks for receiving RTC player status changes, errors and real-time info, each paired with a
 * message.
 */
package com.priveria.libs.hbird.webrtc;

public interface OnRTCPlayer {
    void onRTCStatusChanged(RTCPlayer player, RTCStatus status, String msg);
    void onRTCError(RTCError error, RTCPlayerInfo info, String msg);
    void onRTCRealTimeInfo(RTCRealTimeInfo info, String msg);
}
