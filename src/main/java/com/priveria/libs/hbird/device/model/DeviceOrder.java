/*
 * Pairs a device id with the order of its cameras as an array of ints.
 */
package com.priveria.libs.hbird.device.model;

public class DeviceOrder {
    public String deviceId;
    public int[] cameraOrderList;
    public DeviceOrder(String deviceId, int[] orderList) {
        this.deviceId = deviceId;
        this.cameraOrderList = orderList;
    }
}
