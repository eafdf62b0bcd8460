/*
 * Possible device states: power on/off, online/offline, or unknown.
 */
package com.priveria.libs.hbird.device;

public enum StateDevice {
    ON, OFF, UNKOWN, ONLINE, OFFLINE
}
