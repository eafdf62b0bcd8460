/*
 * Carries WebRTC signalling for one player over an MQTT client that is shared per device id. The
 * constructor looks up the client, registers for its connection callbacks and subscribes to the
 * LIVE or PLAYBACK topic. connectComplete subscribes again after each connect. Messages on that
 * topic are parsed for a response code and passed to the listener as either a failure or a signal.
 * Offer, answer, candidate and stop requests are turned into JSON and published at QoS 2, and each
 * then reports a status through the player; the offer first waits for an asynchronous TURN server
 * lookup.
 */
package com.priveria.libs.hbird.webrtc;

import com.priveria.libs.hbird.net.http.model.TurnTokenModel;
import com.priveria.libs.hbird.net.mqtt.MQTT_ERROR;
import com.priveria.libs.hbird.net.mqtt.MqttClient;
import com.priveria.libs.hbird.net.mqtt.MqttManager;
import com.priveria.libs.hbird.net.mqtt.MqttTypes;
import com.priveria.libs.hbird.net.mqtt.OnMqttClientListener;
import com.priveria.libs.hbird.net.mqtt.model.AnswerReq;
import com.priveria.libs.hbird.net.mqtt.model.CandidateReq;
import com.priveria.libs.hbird.net.mqtt.model.OfferModel;
import com.priveria.libs.hbird.net.mqtt.model.OfferReq;
import com.priveria.libs.hbird.net.mqtt.model.StopReq;
import com.priveria.libs.hbird.util.LOG;
import com.priveria.libs.hbird.util.StringUtil;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttMessageListener;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * WebRTC 신호 전송 MQTT
 *
 */
public class RTCMqtt implements OnMqttClientListener {

	// Message Types
	private enum MessageType {
		MESSAGE, LEAVE
	}

	// Connection States
	private enum ConnectionState {
		NEW, CONNECTED, CLOSED, ERROR
	}

	/**
	 * Supplies the device, camera and user ids that name the topics, the playback settings, and
	 * the player whose tid and closed state are read here.
	 */
	private RTCMqttInfo rtcMqttInfo;
	private RTCMqttListener rtcMqttListener;

	/**
	 * Null when the manager has no client for the device; then nothing is subscribed and every
	 * send returns early.
	 */
	private MqttClient mqttClient;
	/**
	 * Topic string returned by the subscription; incoming messages are compared with it, and it is
	 * replaced each time addTopics runs.
	 */
	private String playModeTopic;
	private MqttTypes playType = MqttTypes.LIVE;
	private String tid = "";

	public RTCMqtt(RTCMqttInfo info, RTCMqttListener listener) {
		this.rtcMqttInfo = info;
		this.rtcMqttListener = listener;
		mqttClient = MqttManager.getInstance().getMqttClient(rtcMqttInfo.deviceId);

		// With no client, MQTT_CLIENT_NULL is reported and neither the connection listener nor the
		// topic is set up.
		if (mqttClient == null) {
			LOG.e("MQTT_CLIENT_NULL", mqttClient);
			setStatusChaned(RTCStatus.MQTT_CLIENT_NULL);
			return;
		}

		mqttClient.reqisterListener(this);
		addTopics();
	}

	/**
	 * Runs from the constructor and from connectComplete, so each connect renews the subscription
	 * for the current mode and ids.
	 */
	public void addTopics() {
		if (mqttClient != null) {
			playModeTopic = mqttClient.addTopicSub(rtcMqttInfo.isPlayback ? MqttTypes.PLAYBACK : MqttTypes.LIVE,
					new IMqttMessageListener() {
						@Override
						public void messageArrived(String topic, MqttMessage message) throws Exception {
							LOG.el((rtcMqttInfo.isPlayback ? MqttTypes.PLAYBACK.name() : MqttTypes.LIVE.name())
									+ ":" + message.toString() + "\ntopic:" + topic);

							// Only messages on the subscribed topic are handled; any other topic
							// is logged and dropped.
							if (playModeTopic.equals(topic)) {
								OfferModel offer = StringUtil.getGson().fromJson(message.toString(), OfferModel.class);
								// The numeric responseCode inside the message body picks the
								// MQTT_ERROR value.
								MQTT_ERROR error = MQTT_ERROR.UNKNOWN.getError(offer.message.responseCode);

								LOG.e("------", offer.message.responseCode);

								// The two account-block codes and UNAUTH go to failSignal with the
								// raw message; every other code, OK included, is passed on through
								// receivedSignal.
								switch (error) {
									case ACCOUNT_BLOCK:
										if (rtcMqttListener != null) {
											rtcMqttListener.failSignal(error, message);
										}

										break;

									case ACCOUNT_BLOCK_NEW:
										if (rtcMqttListener != null) {
											rtcMqttListener.failSignal(error, message);
										}

										break;

									case UNAUTH:
										if (rtcMqttListener != null) {
											rtcMqttListener.failSignal(error, message);
										}

										break;

									default:
										if (rtcMqttListener != null) {
											rtcMqttListener.receivedSignal(message);
										}

										break;
								}
							}
						}
					}, rtcMqttInfo.deviceId, rtcMqttInfo.cameraId, rtcMqttInfo.userId);
		}
	}

	/*=================== send message ===================*/

	// offer 메세지 전송
	public void sendOffer(final SessionDescription sdp) {
		// Returns silently if there is no client, the player is closed or MQTT is down.
		if (!isConnected()) return;

		// The offer is built and published only inside this callback, after the TURN lookup; on
		// failure TURN_SERVER_FAIL is reported and no offer goes out.
		TurnServerManager.getInstance().getTurnServerData(new TurnServerManager.OnTurnServerListener() {
			@Override
			public void onTurnServerFail() {
				setStatusChaned(RTCStatus.TURN_SERVER_FAIL);
			}

			@Override
			public void onTurnServer(TurnTokenModel turnTokenModel) {
				LOG.e("getTurnServerData", turnTokenModel.links);

				OfferReq offerModel = new OfferReq();
				offerModel.tid = rtcMqttInfo.rtcPlayer.tid;
				offerModel.message.id = rtcMqttInfo.rtspId;
				offerModel.message.password = rtcMqttInfo.rtspPw;

				for (TurnTokenModel.Data.IceServers iceServer : turnTokenModel.data.iceServers) {
					offerModel.addIceServer(iceServer.urls, iceServer.username, iceServer.credential);
				}

				offerModel.message.sdp = sdp.description;

				// Playback offers carry the "playback" command and the start and end times; live
				// offers keep the request's default command.
				if (rtcMqttInfo.isPlayback) {
					offerModel.command = "playback";
					offerModel.message.endtime = rtcMqttInfo.endtime;
					offerModel.message.starttime = rtcMqttInfo.starttime;
				}

				offerModel.message.streamType = rtcMqttInfo.streamType;
				String offerSdp = StringUtil.getGson().toJson(offerModel);
				LOG.e("sendOfferSdp", offerSdp);

				sendPostMessage(MessageType.MESSAGE, offerSdp);
				// Reported even if publishing throws, because sendPostMessage catches and prints
				// the exception.
				setStatusChaned(RTCStatus.SEND_OFFER);
			}
		});
	}

	// answer 메세지 전송
	public void sendAnswer(SessionDescription sdp) {
		if (!isConnected()) return;

		LOG.e(sdp.toString());

		AnswerReq answerModel = new AnswerReq();
		// An answer always carries the OK response code next to the local SDP.
		answerModel.message.responseCode = MQTT_ERROR.OK.getCode();
		answerModel.message.sdp = sdp.description;

		if (rtcMqttInfo.isPlayback) {
			answerModel.command = "playback";
		}

		String answerSdp = StringUtil.getGson().toJson(answerModel);

		sendPostMessage(MessageType.MESSAGE, answerSdp);
		LOG.el("sendAnswerSdp", answerSdp);
		setStatusChaned(RTCStatus.SEND_ANSWER);
	}

	// ice candidate 전송
	public void sendLocalIceCandidate(IceCandidate candidate) {
		if (!isConnected()) return;

		candidate.toString();

		CandidateReq answerModel = new CandidateReq();
		answerModel.message.candidate.sdpMLineIndex = candidate.sdpMLineIndex;
		answerModel.message.candidate.sdpMid = candidate.sdpMid;
		answerModel.message.candidate.candidate = candidate.sdp;

		if (rtcMqttInfo.isPlayback) {
			answerModel.command = "playback";
		}

		String candidateSdp = StringUtil.getGson().toJson(answerModel);

		sendPostMessage(MessageType.MESSAGE, candidateSdp);
		LOG.el("sendLocalIceCandidate", rtcMqttInfo.cameraId, candidate.toString());
		setStatusChaned(RTCStatus.SEND_CANDIDATE);
	}

	/**
	 * Tells the camera the viewer left: a stop for this tid, sent as LEAVE. It runs after the player
	 * is closed, so only the MQTT connection is checked; SEND_STOP is reported only while the player
	 * is still open.
	 */
	public void sendStop() {
		if (mqttClient == null || !mqttClient.isConnected()) return;

		StopReq stopModel = new StopReq();
		stopModel.tid = rtcMqttInfo.rtcPlayer.tid;

		if (rtcMqttInfo.isPlayback) {
			stopModel.command = "playback";
		}

		sendPostMessage(MessageType.LEAVE, StringUtil.getGson().toJson(stopModel));

		if (!isConnected()) return;

		setStatusChaned(RTCStatus.SEND_STOP);
	}

	/*=================== message handler ===================*/

	private void sendPostMessage(MessageType messageType, Object body) {
		sendPostMessage(messageType, StringUtil.getGson().toJson(body));
	}

	/**
	 * The JSON string is sent as bytes in the platform default charset with QoS 2, on the PLAYBACK
	 * or LIVE topic built from the device, camera and user ids; any exception is printed and
	 * swallowed.
	 */
	private void sendPostMessage(final MessageType messageType, final String message) {
		// LEAVE goes out after the player is closed; sendStop has checked the MQTT connection.
		if (messageType != MessageType.LEAVE && !isConnected()) return;

		try {
			MqttMessage msg = new MqttMessage();
			msg.setQos(2);
			msg.setPayload(message.getBytes());

			if (mqttClient != null) {
				mqttClient.addTopicPub(rtcMqttInfo.isPlayback ? MqttTypes.PLAYBACK : MqttTypes.LIVE, msg, rtcMqttInfo.deviceId, rtcMqttInfo.cameraId, rtcMqttInfo.userId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a client exists, the player is not closed and the client reports a live
	 * connection; offer, answer and candidate sends all depend on this.
	 */
	public boolean isConnected() {
		if (mqttClient == null) {
			return false;
		}

		if (rtcMqttInfo.rtcPlayer.isClose()) {
			return false;
		}

		return mqttClient.isConnected();
	}

	/**
	 * Only detaches this object from the shared client's callbacks; the client is not disconnected
	 * here.
	 */
	public void close() {
		if (mqttClient != null) {
			mqttClient.unregisterListener(this);
		}
	}

	/* ====================Mqtt Receiver ================*/

	@Override
	public void connectComplete(boolean b, String s) {
		// Subscribes again after every successful connect.
		addTopics();
	}

	@Override
	public void connectFail(String msg) {
	}

	@Override
	public void connectionLost(Throwable throwable) {
	}

	// 전송된 메세지 데이터 수신 콜백
	@Override
	public void messageArrived(String topic, MqttMessage mqttMessage) {
		LOG.e(topic, mqttMessage.toString());
	}

	// message가 성공적으로 서버로 전달되었을 때 호출되는 콜백
	@Override
	public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {
		try {
			LOG.e(iMqttDeliveryToken.getMessage().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void duplicatedLogin(String s, MqttMessage mqttMessage) {
	}

	/**
	 * The status goes to the player's setChangeStatus rather than straight to the listener, and
	 * only when a listener was given.
	 */
	private void setStatusChaned(RTCStatus status) {
		if (rtcMqttListener != null) {
			rtcMqttInfo.rtcPlayer.setChangeStatus(status);
		}
	}

}
