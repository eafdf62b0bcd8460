/*
 * Holds the values of the add-channel request path, each field tagged as a PATH value with an
 * index from 0 to 2, and the constructor fills all three, turning the int channel into text.
 */
package com.priveria.libs.hbird.subs.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

/**
 * Path of AddSubsChannel: subscriptions/{subscriptionId}/devices/{deviceId}/subdevices/{channel}.
 */
public class SubsAddChannelReq extends BasePathModel {

    /**
     * These fields are transient, so Java serialization skips them.
     */
    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String subscriptionId = null;
    @AnnotationType(index = 1, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;
    @AnnotationType(index = 2, type = AnnotationType.FType.PATH)
    public transient String channel = null;

    public SubsAddChannelReq(String subscriptionId, String deviceId, int channel) {
        this.subscriptionId = subscriptionId;
        this.deviceId = deviceId;
        // Stored as text, so channel 2 becomes "2".
        this.channel = String.valueOf(channel);
    }
}
