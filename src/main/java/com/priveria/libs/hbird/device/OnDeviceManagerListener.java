/*
 * Callback through which DeviceManager reports a typed result, success flag and payload.
 */
package com.priveria.libs.hbird.device;

public interface OnDeviceManagerListener {
    void onDeviceManagerListener(DeviceManager.DeviceManagerType type, boolean isSuccess, Object result);
}
