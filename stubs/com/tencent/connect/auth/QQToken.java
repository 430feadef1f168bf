// Stand-in for the QQ SDK (not served by Maven Central): the session that Tencent keeps.
package com.tencent.connect.auth;

public class QQToken {
	private String openId;
	private String accessToken;
	private long expiresAt;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	// expiresIn: seconds from now; a null token ends the session
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		this.expiresAt = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
