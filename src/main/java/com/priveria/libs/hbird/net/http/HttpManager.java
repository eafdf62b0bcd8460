/*
 * Process-wide entry point that hands requests to one HttpExecutor, either queued with a listener
 * or run directly on the caller's thread.
 */
package com.priveria.libs.hbird.net.http;

import com.priveria.libs.hbird.net.BaseModel;

public class HttpManager {

    private static HttpExecutor httpExecutor;
    private static HttpManager instance;

    /**
     * Creates the instance and the executor together under the class lock. The request methods use
     * the static executor, so they work only on an instance obtained here.
     */
    public static synchronized HttpManager getInstance() {
        if(instance == null) {
            instance = new HttpManager();
            httpExecutor = new HttpExecutor();
        }
        return instance;
    }

    /**
     * use while when need background network work.
     */
    public void request(HttpRequest.RequestInfo rInfo, OnHttpReciever listener) {
        request(rInfo, (BaseModel)null, (String)null, listener);
    }

    public void request(HttpRequest.RequestInfo rInfo, BaseModel addParams, OnHttpReciever listener) {
        request(rInfo, addParams, (String)null, listener);
    }

    public void request(final HttpRequest.RequestInfo rInfo, String jsonBody, OnHttpReciever listener) {
        request(rInfo, (BaseModel)null, jsonBody, listener);
    }

    public void request(final HttpRequest.RequestInfo rInfo, final BaseModel addParams, String jsonBody, final OnHttpReciever listener) {
        httpExecutor.sendRequest(rInfo, addParams, jsonBody, listener);
    }

    /**
     * Blocks the calling thread until the response is handled and returns the result without
     * calling any listener.
     */
    public HttpResult requestDirect(final HttpRequest.RequestInfo rInfo, final BaseModel addParams, String jsonBody) {
        return httpExecutor.executeRequest(rInfo, addParams, jsonBody);
    }
}
