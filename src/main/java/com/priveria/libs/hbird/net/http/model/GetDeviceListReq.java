/*
 * Device list request whose only field, extraInfo, starts as true; the empty constructor leaves it
 * unchanged.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class GetDeviceListReq extends BasePathModel {

    public boolean extraInfo = true;


    public GetDeviceListReq() {


    }
}
