/*
 * Holds the two path values of the delete-device request, tagged PATH with index 0 and 1, both set
 * by the constructor as given.
 */
package com.priveria.libs.hbird.subs.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

/**
 * Path of DelSubsAllChannel: subscriptions/{subscriptionId}/devices/{deviceId}.
 */
public class SubsDelDeviceReq extends BasePathModel {

    /**
     * Transient, so Java serialization leaves these fields out.
     */
    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String subscriptionId = null;
    @AnnotationType(index = 1, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;

    public SubsDelDeviceReq(String subscriptionId, String deviceId) {
        this.subscriptionId = subscriptionId;
        this.deviceId = deviceId;
    }
}
