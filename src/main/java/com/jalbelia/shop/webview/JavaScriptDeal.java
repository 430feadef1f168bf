/*
 * Bridge object whose @JavascriptInterface methods page script in a WebView can call. alert and
 * tips act at once with the stored Context. Every other method packs its arguments into a pooled
 * Message, with a Common code in arg1 and either a String in obj or a Bundle of named strings. It
 * sends that to the CommonObject singleton's handler, which does the work, so the codes and Bundle
 * keys form the contract with that handler.
 */
package com.jalbelia.shop.webview;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.jalbelia.shop.common.CommonObject;

//JS与程序进行交互
public class JavaScriptDeal {
	
	/**
	 * alert builds its dialog from this Context, and tips takes its application context from it.
	 */
	private Context context;
	
	public JavaScriptDeal(Context context){
		this.context = context;
	}
	
    /**
     * Shows a one-button dialog; the null listener means the button only dismisses it.
     */
    @JavascriptInterface
    public void alert(String msg){  
    	new AlertDialog.Builder(context).setTitle("系统提示").setMessage(msg).setPositiveButton("确定", null).show();
    }
    
    @JavascriptInterface
    public void loadUI(String message){
    	// Message.obtain takes a pooled instance. After sendMessage the queue owns it, so it must
    	// not be touched again.
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_LOADUI;
    	// Caption for the loading UI, which the handler reads from obj.
    	msg.obj = message;
  
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void loadUI(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_LOADUI;
    	// An empty string rather than null, so the handler always finds a String in obj.
    	msg.obj = "";
  
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    /**
     * No payload, since arg1 alone identifies the request.
     */
    @JavascriptInterface
    public void hideUI(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_HIDEUI;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    /**
     * Uses the application context and LENGTH_LONG, and nothing is queued to the handler.
     */
    @JavascriptInterface
    public void tips(String msg){
    	//返回用户提示
    	Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }
    
    @JavascriptInterface
    public void shareGoods(String content,String comment,String url,String image){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_SHARE;
    	
    	// These keys must match what the handler reads for DOOV_WEB_SHARE, or the share arrives
    	// with null fields.
    	Bundle bd = new Bundle();
    	
    	bd.putString("content", content);//分享题目
    	bd.putString("comment", comment);//分享文章
    	bd.putString("url", url);
    	bd.putString("image", image);
    	
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void qqLogin(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_QQLOGIN;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void wxlogin(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_WEIXINLOGIN;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void loginSuccess(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_LOGINSUCCESS;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    /**
     * The page passes a URL, which travels under the "url" key.
     */
    @JavascriptInterface
    public void autoLogin(String url){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_AUTOLOGIN;
    	
    	Bundle bd = new Bundle();
    	bd.putString("url", url);
    	
    	msg.setData(bd);
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    /**
     * Credentials and login source travel as plain Bundle strings to the handler for
     * DOOV_WEB_SAVEUSER.
     */
    @JavascriptInterface
    public void saveUserInfo(String username,String password,String loginsource){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_SAVEUSER;
    	
    	Bundle bd = new Bundle();
    	
    	//存储用户名和密码
    	bd.putString("username", username);
    	bd.putString("password", password);
    	//存储用户登入媒介
    	bd.putString("loginsource", loginsource);
    	
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    @JavascriptInterface
    public void updateApp(String des,String downUrl){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_UPDATEAPP;
    	
    	Bundle bd = new Bundle();
    	bd.putString("des", des);
    	bd.putString("downUrl", downUrl);
    	
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    /**
     * Same keys as updateApp; only the code in arg1 differs, so the handler can tell the two
     * apart.
     */
    @JavascriptInterface
    public void updateApp1(String des,String downUrl){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_UPDATEAPP1;
    	
    	Bundle bd = new Bundle();
    	bd.putString("des", des);
    	bd.putString("downUrl", downUrl);
    	
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    //支付宝支付
    @JavascriptInterface
    public void alipayAPP(String TradeNo,String subject,String body,String price){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_ALIPAY;
    	
    	// Trade number and price are passed as strings unchanged, with no parsing or checks here.
    	Bundle bd = new Bundle();
    	
    	bd.putString("TradeNo", TradeNo);
    	bd.putString("subject", subject);
    	bd.putString("body", body);
    	bd.putString("price", price);
    	
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    //删除用户信息
    @JavascriptInterface
    public void deleteUser(){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_DELUSER;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    //微信支付
    @JavascriptInterface
    public void wxpayAPP(String TradeNo,String body,String price){
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_WXPAY;
    	
    	// Same keys as alipayAPP except subject, which is absent.
    	Bundle bd = new Bundle();
    	
    	bd.putString("TradeNo", TradeNo);
    	bd.putString("body", body);
    	bd.putString("price", price);
    	msg.setData(bd);
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
    
    //退出APP
    @JavascriptInterface
    public void exitApp(){
    	// No payload; the handler acts on the code alone.
    	Message msg = Message.obtain();
    	msg.arg1 = Common.DOOV_WEB_EXITAPP;
    	
    	CommonObject.getInstance().handler.sendMessage(msg);
    }
}
