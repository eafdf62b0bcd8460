/*
 * Thumbnail request keyed by two transient PATH values, with the device ID at index 0 and the
 * image ID at index 1, both set by the constructor.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetTextSearchThumbReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;
    @AnnotationType(index = 1, type = AnnotationType.FType.PATH)
    public transient String imageId = null;


    public GetTextSearchThumbReq(String deviceId, String imageId) {


        this.deviceId = deviceId;
        this.imageId = imageId;
    }
}
