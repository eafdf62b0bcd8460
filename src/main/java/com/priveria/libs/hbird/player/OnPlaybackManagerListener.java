package com.priveria.libs.hbird.player;

import com.priveria.libs.hbird.webrtc.RTCPlayer;

/**
 * Playback callback. When result is false, parseResult holds an error code; otherwise its type
 * depends on the event.
 */
public interface OnPlaybackManagerListener {
    /**
     * 플레이어 이벤트 리스너
     * @param playbackManagerType   player 타입
     * @param result                result
     * @param parseResult           결과물
     *
     *                              success : true or false
     *                              parseResult : error code
     */
    void OnPlayerListner(RTCPlayer.PlaybackManagerType playbackManagerType, boolean result, Object parseResult);

}
