package com.priveria.libs.hbird.webrtc;

import com.priveria.libs.hbird.net.mqtt.MQTT_ERROR;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * WebRTC 전송 데이터
 *
 */
public interface RTCMqttListener {

	/**
	 * RTCMqtt calls receivedSignal and failSignal from its MQTT message callback.
	 */
	void onTimestamp(RTCRealTimeInfo info);	// RealTime Callback

	void onRTCStatusChanged(RTCStatus status); // 상태 콜백

	void receivedSignal(MqttMessage message); // offer, answer, candidate

	void failSignal(MQTT_ERROR error, MqttMessage mqttMessage); // 메세지 에러

}
