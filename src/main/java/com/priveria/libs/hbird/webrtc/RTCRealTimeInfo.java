/*
 * Holds one reading of WebRTC connection statistics. Its paired current and Old fields let a
 * caller compare successive readings, and it also keeps countdown counters and icon flags. getType
 * classifies the local candidate type string, and the reset methods put the counters back to their
 * starting constants.
 */
package com.priveria.libs.hbird.webrtc;

/**
 * WebRTC 실시간 데이터
 *
 */
public class RTCRealTimeInfo {
	public enum TYPE {
		RELAY, STUN, LOCAL, NONE, PRFLX, SRFLX
	}

	public String googFrameRateDecoded = "";
	public String googFrameRateOutput = "";
	public int googFrameRateReceived = 0;
	public String googFrameWidthReceived = "";
	public String googFrameHeightReceived = "";
	public String timestampFrame = "";
	public String googTransportType = "";
	public String googLocalCandidateType = "";
	public String googLocalCandidateTypeOld = "";
	public String googLocalAddress = "";
	public String googRemoteCandidateType = "";
	public String googRemoteCandidateTypeOld = "";
	public String googRemoteAddress = "";
	public long timestamp = 0;
	public long timestampOld = 0;
	public long bytesReceivedOld = 0;
	public long bytesReceived = 0;
	public long bitrate = 0;
	public int packetsReceived = 0;
	public int packetsReceivedOld = 0;
	public int packetsLost = 0;
	public int packetsLostOld = 0;

	/**
	 * Starting values: countRelay begins at 420 and is restored by resetCount; the packet-loss and
	 * frame counters begin at 20 and are restored by resetLost and resetRecieve.
	 */
	public static final int COUNTMAX = 420;
	public static final int COUNTLOST = 20;
	public int countRelay = COUNTMAX;
	public int countPaketLost = COUNTLOST;
	public int countFrameRecieved = COUNTLOST;

	public boolean isMulti = false;

	public boolean isCloudIcon = false;
	public boolean isRelayIcon = true;

	public boolean isChagedCandidateType = false;

	public RTCRealTimeInfo() {
	}

	// Relay Check
	public TYPE getType() {
		if (googLocalCandidateType.equals("relay")) {
			return TYPE.RELAY;
		} else if (googLocalCandidateType.equals("prflx")) {
			return TYPE.PRFLX;
		} else if (googLocalCandidateType.equals("srflx")) {
			return TYPE.SRFLX;
		} else if (googLocalCandidateType.equals("stun")) {
			return TYPE.STUN;
		} else if (googLocalCandidateType.equals("local")) {
			return TYPE.LOCAL;
		}

		return TYPE.NONE;
	}

	public void resetCount() {
		countRelay = COUNTMAX;
	}

	public void resetLost() {
		countPaketLost = COUNTLOST;
	}

	public void resetRecieve() {
		countFrameRecieved = COUNTLOST;
	}
}
