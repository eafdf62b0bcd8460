package com.priveria.libs.hbird.webrtc.io;

/**
 * Progress of a recording of the live stream to an MP4 file.
 */
public interface OnRecodeListener {
    void onRecodeStart();

    /**
     * @param isOk     true if the file was written
     * @param filePath full path of the file
     */
    void onRecodeEnd(boolean isOk, String filePath);

    /**
     * @param current seconds recorded so far
     * @param max     seconds after which the recording ends by itself
     */
    void onRecoding(int current, int max);
}
