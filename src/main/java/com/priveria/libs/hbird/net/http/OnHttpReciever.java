/*
 * Callback interface that receives a finished request's HttpResult.
 */
package com.priveria.libs.hbird.net.http;

public interface OnHttpReciever {
    void onRequestResult(HttpResult result);
}
