/*
 * Event video list request: seven filter strings are plain fields, while the device ID is
 * transient PATH value 0.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetEventVideoListReq extends BasePathModel {


    public String eventType = null;
    public String groupby = null;
    public String subdeviceId = null;
    public String since = null;
    public String until = null;
    public String eventTime = null;
    public String thumbnail = null;
    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;


    /**
     * The argument order differs from the field order, with eventType first and deviceId second;
     * swapping two String arguments still compiles, so callers must match positions exactly.
     */
    public GetEventVideoListReq(String eventType, String deviceId, String groupby, String subdeviceId, String since, String until, String eventTime, String thumbnail) {
        this.deviceId = deviceId;
        this.eventType = eventType;
        this.groupby = groupby;
        this.subdeviceId = subdeviceId;
        this.since = since;
        this.until = until;
        this.eventTime = eventTime;
        this.thumbnail = thumbnail;
    }
}
