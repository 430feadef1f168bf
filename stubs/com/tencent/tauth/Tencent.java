// Stand-in for the QQ SDK (not served by Maven Central): signs in one stand-in account, as QQ
// answers once the user agrees, with only the members QQPlugin calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
	private final String appId;
	private final QQToken token = new QQToken();

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	/**
	 * Calls the listener before returning, with no sign-in screen, while the real SDK replies only
	 * after the user acts in QQ.
	 */
	public int login(Activity activity, String scope, IUiListener listener) {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", 0);
			json.put("openid", UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", "").toUpperCase());
			json.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			json.put("expires_in", "7776000");
			listener.onComplete(json);
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
		return 0;
	}

	public void logout(Context context) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		token.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return token;
	}
}
