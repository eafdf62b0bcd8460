/*
 * Callbacks that MqttManager registers on an MqttClient. They report a connection success or
 * failure with its URL, a lost connection, Paho message arrivals and delivery tokens, and a
 * duplicated login with a serial number and the message that caused it.
 */
package com.priveria.libs.hbird.net.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public interface OnMqttClientListener {
    void connectComplete(boolean isRetry, String url);
    void deliveryComplete(IMqttDeliveryToken token) ;
    void messageArrived(String topic, MqttMessage message);
    void connectionLost(Throwable cause);
    void connectFail(String url);
    void duplicatedLogin(String serialNumber, MqttMessage message);
}
