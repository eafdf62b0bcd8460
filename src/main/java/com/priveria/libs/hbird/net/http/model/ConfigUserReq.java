/*
 * Request carrying only a device ID, set through its one constructor; it extends BaseModel, not
 * BasePathModel.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class ConfigUserReq extends BaseModel {

    public String deviceId = null;


    public ConfigUserReq(String deviceId) {


        this.deviceId = deviceId;
    }
}
