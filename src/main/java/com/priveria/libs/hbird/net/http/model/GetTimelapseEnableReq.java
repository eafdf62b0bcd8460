/*
 * Request for one device, whose ID is transient PATH value 0; groupby starts as "today" and the
 * constructor leaves it.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetTimelapseEnableReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;

    public String groupby = "today";

    public GetTimelapseEnableReq(String did){
        this.deviceId = did;
    }
}
