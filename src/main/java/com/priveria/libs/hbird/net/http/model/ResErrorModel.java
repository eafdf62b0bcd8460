/*
 * Error record pairing a message with an HTTP code and a separate error code.
 */
package com.priveria.libs.hbird.net.http.model;

import com.priveria.libs.hbird.net.BaseModel;

public class ResErrorModel extends BaseModel {

    public String errMessage;
    public int httpErrCode;
    public int errCode;


}
