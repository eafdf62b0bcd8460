/*
 * Mutable, serializable record of one request's outcome: parsed object, success flag, error code,
 * HTTP status, message and index.
 */
package com.priveria.libs.hbird.net.http;

import com.priveria.libs.hbird.net.ErrorHandler;

import java.io.Serializable;

public class HttpResult implements Serializable {
    
    public Object parseResult;
    
    public boolean isSuccess = false;
    public HttpRequest.RequestInfo reqService;
    public ErrorHandler.HttpErrorCode code = ErrorHandler.HttpErrorCode.NONE;
    /**
     * Starts at 200 even though isSuccess starts false.
     */
    public int HttpResponseCode = 200;
    public String message = "";
    
    public int reqIndex;
    
    public HttpRequest.RequestInfo getreqInfo() {
        return reqService;
    }
}
