/*
 * Request holding a deviceIds string as a plain field, not a PATH value, with groupby starting as
 * "today".
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class GetTimelapseListEnableReq extends BasePathModel {

    public String deviceIds = null;
    public String groupby = "today";

    public GetTimelapseListEnableReq(String dids) {
        deviceIds = dids;
    }
}
