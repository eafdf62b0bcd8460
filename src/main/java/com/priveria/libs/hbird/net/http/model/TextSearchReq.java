/*
 * Describes a text search query. The non-transient fields carry the search terms and paging.
 * deviceId is transient, so Java serialization and serializers that honour that modifier skip it.
 * Its annotation marks it as the path value at index 0.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.AnnotationType;
import com.priveria.libs.hbird.net.BasePathModel;

public class TextSearchReq extends BasePathModel {
    public String subdeviceId = null;
    public String keywords = null;
    public String since = null;
    public String until = null;
    public int pageNo = 0;
    /**
     * The constructor has no page size parameter, so this stays 30 unless it is assigned
     * afterwards.
     */
    public int pageSize = 30;

    @AnnotationType(index = 0, type = AnnotationType.FType.PATH)
    public transient String deviceId;


    public TextSearchReq(String subdeviceId, String keywords, String since, String until, int pageNo, String deviceId) {
        this.subdeviceId = subdeviceId;
        this.keywords = keywords;
        this.since = since;
        this.until = until;
        this.pageNo = pageNo;
        this.deviceId = deviceId;
    }
}
