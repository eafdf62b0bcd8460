/*
 * Timelapse list request: device IDs, range and grouping come from the constructor, while limit
 * keeps its default of 100 unless reassigned.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class GetTimelapseListReq extends BasePathModel {

    public String deviceIds = null;
    public String since = null;
    public String until = null;
    public int limit = 100;
    public String groupby = null;

    public GetTimelapseListReq(String deviceIds, String since, String until, String groupby) {
        this.deviceIds = deviceIds;
        this.since = since;
        this.until = until;
        this.groupby = groupby;
    }
}
