/*
 * Callback receiving each account request's type, success flag and call-specific payload.
 */
package com.priveria.libs.hbird.auth;

public interface OnUserAgentListener {
	public void onUserAgentListener(UserAgent.UserAgentType type, boolean isSuccess, Object data);
}
