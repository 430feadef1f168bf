/*
 * Wraps the Tencent QQ SDK as one shared instance that logs a user in and out. loginQQ starts the
 * SDK login with loginListener. On success, the listener stores the session on the Tencent
 * instance, fetches the user's profile, and posts the nickname with an id to CommonObject's
 * handler as a DOOV_WEB_QQLOGINSUCCESS message. Errors are shown only as toasts on the activity
 * last passed to loginQQ.
 */
package com.jalbelia.shop.plugins.qq;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.webview.Common;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQPlugin {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static QQPlugin qqplugin;
	private Tencent mTencent;
	/**
	 * Set by loginQQ and used by both listeners for toasts and for the UserInfo request, so it is
	 * null until a login has been started.
	 */
	public Activity act;
	private static final String Scope = "all";
	private String openId="";
	private QQPlugin(Context context){
		mTencent=Tencent.createInstance(CommonObject.APP_ID, context);
	}
	public static QQPlugin getInstance(Context context){
		if(qqplugin==null){
			qqplugin= new QQPlugin(context);
		}
		return qqplugin;
	}
	
	/**
	 * Does nothing when the SDK already holds a valid session, so no toast or callback follows in
	 * that case.
	 */
	public void loginQQ(Activity activity){
		if (!mTencent.isSessionValid()) {
			act=activity;
			mTencent.login(activity,Scope, loginListener);
			Toast.makeText(act, "正在启动QQ登录,请稍候...",
					Toast.LENGTH_LONG).show();
		}
	}
	public void logoutQQ(Activity activity){
		mTencent.logout(activity);
	}
	/**
	 * Called by the SDK after a login attempt; only a ret of 0 continues, and any other ret value
	 * ends silently.
	 */
	public IUiListener loginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			JSONObject json=(JSONObject)response;
			try{
				int ret=json.getInt("ret");
				if(ret==0){
					String openID = json.getString("openid");
					String accessToken = json.getString("access_token");
					openId=accessToken;
					String expires = json.getString("expires_in");
					mTencent.setOpenId(openID);
					mTencent.setAccessToken(accessToken, expires);
					// getQQToken returns the id and token set just above, so those setters must
					// run before this profile request.
					UserInfo uinfo=new UserInfo(act, mTencent.getQQToken());
					uinfo.getUserInfo(new IUiListener(){
						public void onComplete(Object response) {
							JSONObject object=(JSONObject)response;
							try{
								String nickname=object.getString("nickname");
								Message msg=Message.obtain();
								msg.arg1=Common.DOOV_WEB_QQLOGINSUCCESS;
						        Bundle bd=new Bundle();
						        bd.putString("openId",openId);
						        bd.putString("nickname",nickname);
						        msg.setData(bd);
								CommonObject.getInstance().handler.sendMessage(msg);
							}catch(JSONException e){
								Toast.makeText(act, "登录出现未知异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onError(UiError e) {
							Toast.makeText(act, "获取用户信息失败:"+e.errorMessage, Toast.LENGTH_LONG).show();
						}

						@Override
						public void onCancel() {}});
				}
			}catch(JSONException e){
				Toast.makeText(act, "登录出现未知异常:"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onError(UiError e) {
			Toast.makeText(act, "登录失败:"+e.errorMessage, Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {}
	};
}
