/*
 * Reuses HttpResult unchanged as the result type passed to OnMqttManagerListener.
 */
package com.priveria.libs.hbird.net.mqtt;

import com.priveria.libs.hbird.net.http.HttpResult;

public class MqttResult extends HttpResult {
}
