/*
 * Response with two strings, wid and userId, on top of BaseModel.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class CreateUserModel extends BaseModel {
    public String wid;
    public String userId;
}
