/*
 * Receives a task's success flag and its channel index.
 */
package com.priveria.libs.hbird.io;

public interface OnIOManagerListener {

	void resultIsSuccess(boolean result, int channelIndex);
}
