/*
 * Event list request: the constructor sets grouping, time range and the device ID, which is
 * transient PATH value 0.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetEventListReq extends BasePathModel {

    /**
     * eventType is not among the constructor's arguments, so it stays null unless assigned
     * afterwards.
     */
    public String eventType = null;
    public String groupby = null;
    public String since = null;
    public String until = null;
    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;


    public GetEventListReq(String groupby, String since, String until, String deviceId) {


        this.groupby = groupby;
        this.since = since;
        this.until = until;
        this.deviceId = deviceId;
    }
}
