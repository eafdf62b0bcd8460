/*
 * Callbacks for device-list actions: deleting a device, opening a device or one camera channel by
 * number, and opening a device's setup.
 */
package com.priveria.wisenetlife.android.activity.devicelist;

import com.priveria.wisenetlife.android.common.SharedDataInfo;

public interface OnDeviceClickListener {
    void onClickDeleteDevice(SharedDataInfo data);
    void onClickDevice(String deviceID);
    void onClickCamera(String deviceID, int chNo);
    void onClickSetupCamera(String deviceID);
}
