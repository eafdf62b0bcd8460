/*
 * Two constants naming the publish and subscribe directions.
 */
package com.priveria.libs.hbird.net.mqtt;

public enum MqttTopics {
    PUB,
    SUB
}
