/*
 * Static constants and helpers shared across the app. The Integer codes go into Message.arg1, set
 * by senders such as JavaScriptDeal and StartAppView, so the shared handler can tell requests
 * apart. The String constants hold the site address, local page, share link, loading caption and
 * file names. The methods alter a WebView's hidden internals through reflection, enable
 * third-party cookies, format a price string and report whether the active network is Wi-Fi.
 */
package com.jalbelia.shop.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

//程序的一些常用静态变量
public class Common {
	
	/**
	 * 网站相关常数
	 */
	public static final String DOOV_WEBURL = "http://www.shop.example";
	
	//访问MAIN HTML
	public static final String DOOV_MAIN_PAGE = "file:///android_asset/page/index.html";
	
	/**
	 * 通信业务控制常数
	 */
	public static final Integer DOOV_PAGE_MAIN = 10000;
	/**
	 * Codes run from 10000 to 10024 and each is distinct. A new code must not reuse a value,
	 * because the handler distinguishes requests only by arg1. These are boxed Integer values,
	 * unboxed to int when assigned to arg1.
	 */
	public static final Integer DOOV_PAGE_TYPE = 10001;
	
	/**
	 * Sent by JavaScriptDeal.loadUI with a String in obj, which is empty for the no-argument form.
	 */
	public static final Integer DOOV_WEB_LOADUI = 10002;
	public static final Integer DOOV_WEB_HIDEUI = 10003;
	
	public static final Integer DOOV_WEB_TIPS = 10004;
	public static final Integer DOOV_WEB_SHARE = 10005;
	
	/**
	 * Sent by StartAppView once its bars are open and loading is flagged done.
	 */
	public static final Integer DOOV_WEB_MAIN = 10006;
	
	//调用QQ登入接口
	public static final Integer DOOV_WEB_QQLOGIN = 10007;
	public static final Integer DOOV_WEB_QQLOGINSUCCESS = 10008;
	
	//调用微信登入接口
	public static final Integer DOOV_WEB_WEIXINLOGIN = 10009;
	
	//保存用户信息K 区分不同登入媒介
	public static final Integer DOOV_WEB_SAVEUSER = 10010;
	public final static Integer DOOV_WEB_AUTOLOGIN = 10011;
	
	//登入成功控制常数
	public static final Integer DOOV_WEB_LOGINSUCCESS = 10012;
	
	//激活SESSION
	public static final Integer DOOV_WEB_ACTIVESESSION = 10013;
	
	//更新APP
	public static final Integer DOOV_WEB_UPDATEAPP = 10014;
	public static final Integer DOOV_WEB_SHOWUPDATEAPP = 10015;
	
	//直接更新APP 不提醒更新
	public static final Integer DOOV_WEB_UPDATEAPP1 = 10016;
	
	//支付宝
	public static final Integer DOOV_WEB_ALIPAY = 10017;
	
	//删除用户
	public static final Integer DOOV_WEB_DELUSER = 10018;
	
	
	//微信相关
	public static final Integer DOOV_WEB_WXPAY = 10019;
	public static final Integer DOOV_WEB_WXPAYSUC = 10020;
	/**
	 * Out of numeric order, since 10021 is EXITAPP below.
	 */
	public static final Integer DOOV_WEB_WXSIGNSUC = 10022;

	//退出APP
	public static final Integer DOOV_WEB_EXITAPP = 10021;
	
	//H5 告诉程序资源加载完成
	public static final Integer DOOV_WEB_NOTIFYSAVEFILE = 10023;
	
	//取消APP更新对话框
	public static final Integer DOOV_WEB_QXDIAOLOG = 10024;
	
	/**
	 * 网站通信常量
	 */
	//网站分享链接
	public static final String DOOV_SHARE_TITLEURL = "http://www.shop.example";
	
	//加载描述
	public static final String DOOV_WEB_LOADMSG = "努力加载中";
	
	public static final String DOOV_VERSIONCONFIGPATH = "VERSIONFILE";
	
	//用户信息文件
	public static final String DOOV_USERFILE = "doov20151013";
	

	//去域控制
	public static void skipDomain(WebView view,Context ctx) {
        // Holds whichever WebView field was last looked up successfully; the settings step below
        // reuses it.
        Field field = null, webviewClassicField;
        try {
			// reflection方法调用隐藏类
            if ((field = WebView.class.getDeclaredField("mWebViewCore")) != null) {
            	// First path: reads WebView's own mWebViewCore and calls its one-argument
            	// nativeRegisterURLSchemeAsLocal with "http". getDeclaredField throws rather than
            	// returning null, so a missing field jumps to the catch.
            	field.setAccessible(true);
	            Object webviewcore = field.get(view);
	            Method method = webviewcore.getClass().getDeclaredMethod(
	                    "nativeRegisterURLSchemeAsLocal", String.class);
	            method.setAccessible(true);
	            method.invoke(webviewcore, "http");
            }
        } catch (Exception e) {
            // Second path goes through mProvider to both mWebViewCore and mNativeClass, then calls
            // the two-argument form with the native handle.
            System.out.println("使用4.1的处理方法");
            try {
                field = WebView.class.getDeclaredField("mProvider");             
                field.setAccessible(true);
                Object webviewclassic = field.get(view);
                webviewClassicField = webviewclassic.getClass().getDeclaredField("mWebViewCore");
                webviewClassicField.setAccessible(true);
                Object mWebViewCore = webviewClassicField.get(webviewclassic);
                Field nativeClassField = webviewclassic.getClass().getDeclaredField("mNativeClass");
                nativeClassField.setAccessible(true);                              
                Object mNativeClass = nativeClassField.get(webviewclassic);
                Method method = mWebViewCore.getClass().getDeclaredMethod(
                        "nativeRegisterURLSchemeAsLocal", int.class, String.class);
                method.setAccessible(true);
                
                // mNativeClass is read as an Object and unboxed by invoke to match the int
                // parameter.
                method.invoke(mWebViewCore, mNativeClass, "http");
            } catch (Exception e2) {
                // Failure of both paths is only logged, and the method still goes on to the
                // settings step.
                Log.v("warn", "skipDomain error:" + e2.getMessage());
            }
        }

        // field yields either the mWebViewCore object from the first path or the mProvider object
        // from the fallback. getSettings is then looked up on that object's runtime class.
        if(field != null){
	        try{
	               Object wclass = field.get(view);
	               Method setting_method=wclass.getClass().getDeclaredMethod("getSettings");
	               setting_method.setAccessible(true);
	               Object settingclass= setting_method.invoke(wclass);
	               
	               Method method=settingclass.getClass().getDeclaredMethod(
	                             "setAllowUniversalAccessFromFileURLs", boolean.class);
	               method.setAccessible(true);
	               method.invoke(settingclass, false);
	               System.out.println("启动setAllowUniversalAccessFromFileURLs方法成功");	
	        }catch(Exception e){
	               Log.v("warn", "初始化方法失败:" + e.getMessage());
	               e.printStackTrace();
	        }
        }
    }
	
	//设置5.0后允许第三方cookie
	public static void setCookieSupport(WebView view){
        // getDeclaredMethod searches only the concrete CookieManager class, not its parents. Any
        // failure, including a missing method, is logged and swallowed so callers carry on.
        try {
        	//cookie 调控
			CookieManager cookieManager = CookieManager.getInstance();
			Class cookieManagerClass = cookieManager.getClass();
			Method method = cookieManagerClass.getDeclaredMethod("setAcceptThirdPartyCookies", WebView.class , boolean.class);
			method.setAccessible(true);
			method.invoke(cookieManager, view , true);
		} catch (Exception e) {
			Log.v("warn", "不是5.0以上的版本:" + e.getMessage());
			e.printStackTrace();
		}
	}
	
	//显示相应标准的价格字符串
	public static String dealPrice(String price,boolean fuhao){

		// Truncates to two decimals without rounding and always appends 元; fuhao adds a ￥ prefix.
		// With fuhao true: "12" gives "￥12.00元", "12.345" gives "￥12.34元", and "12.5" gives
		// "￥12.5元" with no padding. A null price throws at indexOf.
		int ind = price.indexOf(".");
		
		if(ind == -1){
			price = ((fuhao) ? "￥":"") + price + ".00元";
		}else{
			// ind + 3 covers the point plus two digits; a string like "12." is shorter than that
			// and keeps its trailing point.
			if(price.length() >= ind + 3){
				price = ((fuhao) ? "￥":"") + price.substring(0, ind + 3) + "元";
			}else{
				price = ((fuhao) ? "￥":"") + price + "元";
			}
		}
		
		return price;
		
	}
	
	//判断是否为WIFI连接
	public static boolean isWifiActive(Context mContext) { 
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext 
                .getSystemService(Context.CONNECTIVITY_SERVICE); 
        // Null when no network is active, which returns false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        if (activeNetInfo != null 
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) { 
            return true; 
        } 
        return false; 
    } 
	
}
