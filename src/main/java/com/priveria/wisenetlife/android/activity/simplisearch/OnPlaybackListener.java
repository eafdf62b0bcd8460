/*
 * Callback for playback state changes, buffering, progress and errors.
 */
package com.priveria.wisenetlife.android.activity.simplisearch;

public interface OnPlaybackListener {
	
	public void onStateChange(PlaybackState state);

	public void onBuffering(int state);

	public void onProgress(int currentPosition);

	public void onError(int error);
	
}
