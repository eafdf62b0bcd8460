/*
 * Possible states of one camera channel, including video loss.
 */
package com.priveria.libs.hbird.device;

public enum StateChannel {
    ON, OFF, VIDEO_LOSS, UNKOWN
}
