/*
 * Timelapse creation request: device ID and channel number are transient PATH values 0 and 1,
 * while since and until are ordinary fields.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class CreateTimelapseVideoReq extends BasePathModel {

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;
    @AnnotationType(index = 1, type = AnnotationType.FType.PATH)
    public transient String channelNum = null;

    public String since;
    public String until;


    public CreateTimelapseVideoReq(String deviceId, int channelNum, String since, String until) {
        this.deviceId = deviceId;
        // The int channel is stored as text, so 3 becomes "3" and -1 becomes "-1".
        this.channelNum = String.valueOf(channelNum);
        this.since = since;
        this.until = until;
    }
}
