/*
 * Token response; the snake_case fields such as access_token match JSON keys of that form without
 * any SerializedName mapping.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class GetTokenModel extends BaseModel {

    public String jti;
    public String sessionToken;
    public String token_type;
    public int expires_in;
    public String scope;
    public String userStatus;
    public String userId;
    public String access_token;
    public String refresh_token;
    public String loc;
}
