/*
 * Error body with a code and a message, both kept as strings.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class HttpErrorModel extends BaseModel {

    public String code;
    public String message;
}
