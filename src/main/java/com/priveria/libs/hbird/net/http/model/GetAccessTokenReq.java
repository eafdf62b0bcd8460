/*
 * Token request built from a username and password; grant_type is fixed at "password" and
 * redirect_uri at a constant, and the constructor sets neither.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BasePathModel;

public class GetAccessTokenReq extends BasePathModel {

    public String username = null;
    public String password = null;
    public String grant_type = "password";
    public String redirect_uri = "https://cloud.camera-service.example";

    public GetAccessTokenReq(String username, String password) {

        this.username = username;
        this.password = password;
    }
}
