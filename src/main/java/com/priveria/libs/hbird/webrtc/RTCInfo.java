/*
 * Constant names and values for setting up a WebRTC session: codec names, the SDP start-bitrate
 * parameter, stream and track identifiers, and two enums that each pair a media-constraint key
 * with the string value to give it.
 */
package com.priveria.libs.hbird.webrtc;

public class RTCInfo {
    public static final String VIDEO_CODEC_H264 = "H264";
    public static final String VIDEO_CODEC_PARAM_START_BITRATE = "x-google-start-bitrate";
    public static final String AUDIO_CODEC_ISAC = "ISAC";
    public static final String MEDIA_STREAM = "ARDAMS";
    /**
     * Built by concatenation, so the track id is ARDAMSa0 and follows any change to MEDIA_STREAM.
     */
    public static final String AUDIO_TRACK_ID = MEDIA_STREAM + "a0";
    public static final String COMMAND = "SUNAPI25";
    public static final boolean DTSL = false;

    /**
     * Values are the strings true and false rather than booleans, ready to pass as key-value
     * constraints; this set asks for incoming video but no incoming audio.
     */
    public enum MANDATORY_VIDEO {
        DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT("DtlsSrtpKeyAgreement", "true"),
        OFFER_TO_RECEIVE_AUDIO_CONSTRAINT("OfferToReceiveAudio", "false"),
        OFFER_TO_RECEIVE_VIDEO_CONSTRAINT("OfferToReceiveVideo", "true");

        String key;
        String value;

        private MANDATORY_VIDEO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Of these audio processing switches, only echo cancellation is turned on.
     */
    public enum MANDATORY_AUDIO {
        AUDIO_ECHO_CANCELLATION_CONSTRAINT("googEchoCancellation", "true"),
        AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT("googAutoGainControl", "false"),
        AUDIO_HIGH_PASS_FILTER_CONSTRAINT("googHighpassFilter", "false"),
        AUDIO_NOISE_SUPPRESSION_CONSTRAINT("googNoiseSuppression", "false"),
        AUDIO_LEVEL_CONTROL_CONSTRAINT("levelControl", "false"),;

        String key;
        String value;

        private MANDATORY_AUDIO(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }
}
