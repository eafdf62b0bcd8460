/*
 * Request carrying one device ID as transient PATH value 0, set only through the constructor.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class DeviceIdReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;


    public DeviceIdReq(String deviceId) {


        this.deviceId = deviceId;
    }
}
