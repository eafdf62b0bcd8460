/*
 * Text search request: filters and page number come from the constructor, the device ID is
 * transient PATH value 0, and pageSize stays 45.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class GetTextSearchReq extends BasePathModel {

    public String subdeviceId = null;
    public String keywords = null;
    public String since = null;
    public String until = null;
    public int pageNo = 0;
    public int pageSize = 45;
    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId = null;


    public GetTextSearchReq(String subdeviceId, String keywords, String since, String until, int pageNo, String deviceId) {


        this.subdeviceId = subdeviceId;
        this.keywords = keywords;
        this.since = since;
        this.until = until;
        // pageNo is taken as given with no range check, so a negative value passes straight
        // through.
        this.pageNo = pageNo;
        this.deviceId = deviceId;
    }
}
