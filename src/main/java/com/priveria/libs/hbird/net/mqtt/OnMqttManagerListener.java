/*
 * Receives the result of a request that MqttManager forwarded to a device's client.
 */
package com.priveria.libs.hbird.net.mqtt;

public interface OnMqttManagerListener {
    void onRequestResult(MqttResult result);
}
