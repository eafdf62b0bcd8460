package com.priveria.libs.hbird.subs;

/**
 * On failure parseResult is the server return number. On success it is the list, or 0.
 */
public interface OnSubsciptionListener {
    /**
     * 구독관련 이벤트 리스너
     * @param result                result
     * @param parseResult           결과물
     *
     *                              success : true or false
     *                              parseResult : error code
     */
    void onSubscriptionListener(boolean result, Object parseResult);
}
