/*
 * Token refresh request: the caller supplies refresh_token, while grant_type and redirect_uri are
 * constants fixed at declaration.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class GetRefreshTokenReq extends BasePathModel {

    public String refresh_token = null;

    public String grant_type = "refresh_token";
    public String redirect_uri = "https://cloud.camera-service.example";

    public GetRefreshTokenReq(String refresh_token) {

        this.refresh_token = refresh_token;
    }
}
