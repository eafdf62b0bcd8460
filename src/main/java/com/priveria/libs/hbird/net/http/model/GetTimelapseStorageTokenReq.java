/*
 * Request addressed purely by three transient PATH values: device ID, subdevice ID and timelapse
 * ID at indexes 0, 1 and 2, with no other fields of its own.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetTimelapseStorageTokenReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;
    @AnnotationType(index = 1, type = AnnotationType.FType.PATH)
    public transient String subdeviceId = null;
    @AnnotationType(index = 2, type = AnnotationType.FType.PATH)
    public transient String timelapseId = null;

    /**
     * The arguments follow index order 0, 1, 2.
     */
    public GetTimelapseStorageTokenReq(String deviceId, String subdeviceId, String timelapseId) {
        this.deviceId = deviceId;
        this.subdeviceId = subdeviceId;
        this.timelapseId = timelapseId;
    }
}
