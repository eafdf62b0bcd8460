/*
 * Describes a timeline search request on recording.cgi. msubmenu and action lead the query built
 * by SunapiUtil.getParamsSunapi, and the annotated fields follow when set.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi.model;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseModel;

public class TimelineReq extends BaseModel {

    /**
     * Marking these two transient keeps them out of Gson output and out of the generic field loop,
     * while getParamsSunapi still reads them by name.
     */
    public transient String msubmenu = "timeline";
    public transient String action = "view";

    @SerializedName("Type")
    public String type = "All";

    @SerializedName("FromDate")
    public String fromDate;

    @SerializedName("ToDate")
    public String toDate;

    /**
     * Integer.MIN_VALUE marks OverlappedID and ChannelIDList as unset, so they are omitted from
     * the query.
     */
    @SerializedName("OverlappedID")
    public int overlappedID = Integer.MIN_VALUE;

    @SerializedName("ChannelIDList")
    public int channelIDList = Integer.MIN_VALUE;

    public TimelineReq() {
    }
}
