/*
 * Describes a calendar search request on recording.cgi. msubmenu and action are fixed, and Month
 * and ChannelIDList become query parameters through SunapiUtil.getParamsSunapi.
 */
package com.priveria.libs.hbird.net.mqtt.sunapi.model;

import com.google.gson.annotations.SerializedName;
import com.priveria.libs.hbird.net.BaseModel;

public class CalendarReq extends BaseModel {

    public transient final String msubmenu = "calendarsearch";
    public transient final String action = "view";

    @SerializedName("Month")
    public String month;

    @SerializedName("ChannelIDList")
    public int channelIDList = Integer.MIN_VALUE;

    public CalendarReq() {
    }
}
