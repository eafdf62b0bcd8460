/*
 * Lifecycle states a playback reports through OnPlaybackListener.onStateChange.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

public enum PlaybackState {
    IDLE,
    PLAY,
    STOP,
    PAUSE,
    RESUME,
    COMPLETION,
    PREPARED,
    RELEASE;
}
