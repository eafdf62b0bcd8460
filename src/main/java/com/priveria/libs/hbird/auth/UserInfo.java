/*
 * Holds one user's id, tokens and email-verified flag, all set at construction. Server settings
 * are added later by setUserConfig, and a login-done flag starts false until set. Fields are
 * package-visible, so UserAgent reads id directly.
 */
package com.priveria.libs.hbird.auth;

public class UserInfo {
	boolean doneLogin = false;
	String id;
	String accessToken;
	String refreshToken;
	boolean isVerifiedEmail;
	int keepaliveInterval;
	String domain;
	int port;
	
	public UserInfo(String id, String accessToken, String refreshToken,
			boolean isVerifiedEmail) {
		this.id = id;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.isVerifiedEmail = isVerifiedEmail;
	}

	/**
	 * An empty domain and port -1 mean the server sent no turn settings.
	 */
	public void setUserConfig(int keepaliveInterval, String domain, int port) {
		this.keepaliveInterval = keepaliveInterval;
		this.domain = domain;
		this.port = port;
	}
	
	public String getId() {
		return id;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public boolean getIsVerifiedEmail() {
		return isVerifiedEmail;
	}

	public int getKeepaliveInterval() {
		return keepaliveInterval;
	}

	public String getDomain() {
		return domain;
	}

	public int getPort() {
		return port;
	}

	public boolean isDoneLogin() {
		return doneLogin;
	}

	public void setDoneLogin(boolean doneLogin) {
		this.doneLogin = doneLogin;
	}
}
