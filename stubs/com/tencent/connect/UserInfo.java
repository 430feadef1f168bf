// Stand-in for the QQ SDK (not served by Maven Central): the stand-in account's profile.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	public static final String NICKNAME = "QQ测试用户";

	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Replies at once with a fixed nickname, while the real SDK fetches it online.
	 */
	public void getUserInfo(IUiListener listener) {
		if (!token.isSessionValid()) {
			listener.onError(new UiError(100030, "未登录"));
			return;
		}
		try {
			listener.onComplete(new JSONObject().put("ret", 0).put("nickname", NICKNAME));
		} catch (JSONException e) {
			listener.onError(new UiError(-1, e.getMessage()));
		}
	}
}
