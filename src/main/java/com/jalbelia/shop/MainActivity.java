/*
 * Starts the shop app. It shows a splash view, then builds a JavaScript-enabled WebView whose
 * every link goes through WebDealUtils. It also puts a main-looper Handler on the shared
 * CommonObject, and the messages that handler receives, keyed by arg1, drive everything else. Page
 * script calls the object registered as "android", and those calls arrive in dealMessage as
 * messages. dealMessage swaps the splash for the WebView, shows or hides dialogs, saves or reads
 * the stored login, starts sharing, QQ, WeChat or Alipay, or downloads and installs an update.
 * Screen size, assets and the handler are written to CommonObject before any view is made, because
 * dialog text layout reads them from there.
 */
package com.jalbelia.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.message.ExitAppDialog;
import com.jalbelia.shop.dialog.message.LoaduiDialog;
import com.jalbelia.shop.dialog.message.MessageButtonDialog;
import com.jalbelia.shop.plugins.qq.QQPlugin;
import com.jalbelia.shop.update.WebDealUtils;
import com.jalbelia.shop.views.StartAppView;
import com.jalbelia.shop.webview.Common;
import com.jalbelia.shop.webview.JavaScriptDeal;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;

//程序入口: 启动画面, 商城WEBVIEW及其消息处理
public class MainActivity extends Activity {
	
	/**
	 * Process-wide singleton; this activity fills in the screen size, assets, load flags and
	 * handler that the dialogs and page calls rely on.
	 */
	private CommonObject cobj = CommonObject.getInstance();
	private WebDealUtils wdu = new WebDealUtils();
	/**
	 * Package-visible, so tests in the same package read it directly; it is created once per
	 * activity but shown only after a DOOV_WEB_MAIN message.
	 */
	WebView webview;
	/**
	 * Created on the first DOOV_WEB_LOADUI message and reused afterwards, so later shows use the
	 * same popup.
	 */
	LoaduiDialog loadui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		cobj.screenWidth = dm.widthPixels;
		cobj.screenHeight = dm.heightPixels;
		cobj.assets = getAssets();
		// Both flags are cleared because the singleton keeps its values from an earlier activity
		// in the same process; a leftover true loadui_status would make every later loading
		// request be dropped.
		cobj.loadstatus = false;
		cobj.loadui_status = false;
		// Bound to the main looper, so a message sent from any thread runs dealMessage on the UI
		// thread, where views may be touched.
		cobj.handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				dealMessage(msg);
			}
		};
		
		// The splash stays until a DOOV_WEB_MAIN message swaps in the WebView.
		setContentView(new StartAppView(this));
		
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page script reaches the app under the name "android"; the tests fetch the bridge by the
		// same name.
		webview.addJavascriptInterface(new JavaScriptDeal(this), "android");
		Common.skipDomain(webview, this);
		Common.setCookieSupport(webview);
		webview.setWebViewClient(new WebViewClient(){
			// Returning true stops the WebView from loading any link itself, so every navigation
			// goes through dealWebUrl. As the tests show, dealWebUrl serves a downloaded copy of a
			// bundled page with its query filled in, or loads other URLs unchanged.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wdu.dealWebUrl(view, url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Only marks the load as done; the field is volatile, so threads other than the UI
				// thread see the change.
				cobj.loadstatus = true;
			}
		});
		
		// Page data is prepared before the first navigation; with no update server reachable, the
		// main page resolves to the bundled index.html.
		wdu.initPageData(this);
		wdu.dealWebUrl(webview, Common.DOOV_MAIN_PAGE);
	}
	
	//对话框画笔, 字号按屏幕调整
	private Paint fontPaint(){
		// Makes a new Paint on each call because callers change it (the update dialog makes it
		// white), and one dialog's colour must not carry into the next. initFontInfo also
		// refreshes the shared row height and baseline.
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		cobj.initFontInfo(paint);
		return paint;
	}
	
	/**
	 * Dispatches on arg1 alone. obj is read only for the loading text; every other argument comes
	 * from the data Bundle, where an absent key gives null. A code that matches no branch is
	 * ignored.
	 */
	private void dealMessage(Message msg){
		Bundle bd = msg.getData();
		if(msg.arg1 == Common.DOOV_WEB_MAIN){
			setContentView(webview);
		}else if(msg.arg1 == Common.DOOV_WEB_LOADUI){
			// While a loading dialog is marked as showing, a repeat request is dropped and the
			// first text stays.
			if(!cobj.loadui_status){
				if(loadui == null)
					loadui = new LoaduiDialog(this, fontPaint());
				String text = (String)msg.obj;
				// A null or empty text falls back to Common.DOOV_WEB_LOADMSG.
				loadui.setContent(text == null || text.length() == 0 ? Common.DOOV_WEB_LOADMSG : text);
				loadui.showDialog(webview);
				cobj.loadui_status = true;
			}
		}else if(msg.arg1 == Common.DOOV_WEB_HIDEUI){
			// Before any loading dialog exists, this message does nothing.
			if(loadui != null)
				loadui.closeDialog();
		}else if(msg.arg1 == Common.DOOV_WEB_NOTIFYSAVEFILE){
			wdu.writeVersion(this);
			if(bd.getString("msg") != null)
				Toast.makeText(this, bd.getString("msg"), Toast.LENGTH_LONG).show();
		}else if(msg.arg1 == Common.DOOV_WEB_SHARE){
			Intent it = new Intent(Intent.ACTION_SEND);
			it.setType("text/plain");
			it.putExtra(Intent.EXTRA_SUBJECT, bd.getString("content"));
			it.putExtra(Intent.EXTRA_TEXT, bd.getString("comment") + " " + bd.getString("url"));
			startActivity(Intent.createChooser(it, "分享"));
		}else if(msg.arg1 == Common.DOOV_WEB_QQLOGIN){
			QQPlugin.getInstance(this).loginQQ(this);
		}else if(msg.arg1 == Common.DOOV_WEB_QQLOGINSUCCESS){
			// The openId and nickname are passed to the page function qqLoginSuccess as two
			// single-quoted string arguments.
			webview.loadUrl("javascript:qqLoginSuccess('" + bd.getString("openId") + "','" + bd.getString("nickname") + "')");
		}else if(msg.arg1 == Common.DOOV_WEB_SAVEUSER){
			saveUser(bd);
		}else if(msg.arg1 == Common.DOOV_WEB_AUTOLOGIN){
			autoLogin(bd.getString("url"));
		}else if(msg.arg1 == Common.DOOV_WEB_LOGINSUCCESS){
			wdu.dealWebUrl(webview, Common.DOOV_MAIN_PAGE);
		}else if(msg.arg1 == Common.DOOV_WEB_DELUSER){
			// Once the file is gone, autoLogin finds nothing to read and does not navigate.
			deleteFile(Common.DOOV_USERFILE);
			QQPlugin.getInstance(this).logoutQQ(this);
		}else if(msg.arg1 == Common.DOOV_WEB_UPDATEAPP){
			final String downUrl = bd.getString("downUrl");
			Paint paint = fontPaint();
			paint.setColor(Color.WHITE);
			MessageButtonDialog dialog = new MessageButtonDialog(this, paint);
			dialog.setContent(new String[]{bd.getString("des"), "立即更新", "以后再说"}, index -> {
				// Index 0 is the update button; any other index, including the second button, only
				// closes the dialog.
				if(index == 0)
					updateApp(downUrl);
			});
			dialog.showDialog(webview);
		}else if(msg.arg1 == Common.DOOV_WEB_UPDATEAPP1){
			updateApp(bd.getString("downUrl"));
		}else if(msg.arg1 == Common.DOOV_WEB_EXITAPP){
			ExitAppDialog dialog = new ExitAppDialog(this, fontPaint());
			dialog.setContent(new String[]{"确定要退出吗？", "确定", "取消"}, index -> {
				// Only index 0, the confirm button, finishes the activity.
				if(index == 0)
					finish();
			});
			dialog.showDialog(webview);
		}else if(msg.arg1 == Common.DOOV_WEB_WEIXINLOGIN || msg.arg1 == Common.DOOV_WEB_WXPAY){
			BaseReq req;
			if(msg.arg1 == Common.DOOV_WEB_WEIXINLOGIN){
				SendAuth.Req auth = new SendAuth.Req();
				auth.scope = "snsapi_userinfo";
				req = auth;
			}else{
				PayReq pay = new PayReq();
				pay.appId = CommonObject.WX_APP_ID;
				pay.prepayId = bd.getString("TradeNo");
				req = pay;
			}
			if(!WXAPIFactory.createWXAPI(this, CommonObject.WX_APP_ID).sendReq(req))
				Toast.makeText(this, "请先安装微信", Toast.LENGTH_LONG).show();
		}else if(msg.arg1 == Common.DOOV_WEB_ALIPAY){
			// Each value is wrapped in double quotes and the pairs are joined by &, giving
			// out_trade_no="T1"&subject="..."&body="..."&total_fee="...".
			alipay("out_trade_no=\"" + bd.getString("TradeNo") + "\"&subject=\"" + bd.getString("subject")
					+ "\"&body=\"" + bd.getString("body") + "\"&total_fee=\"" + bd.getString("price") + "\"");
		}
	}
	
	//支付宝支付, 结果状态9000为成功
	private void alipay(final String orderInfo){
		// PayTask.pay blocks until the payment ends, so it runs on its own thread. The toast is
		// posted back to the UI thread and reports success only when the result contains
		// resultStatus={9000}.
		new Thread(){
			public void run(){
				final String result = new PayTask(MainActivity.this).pay(orderInfo, true);
				runOnUiThread(() -> Toast.makeText(MainActivity.this,
						result.contains("resultStatus={9000}") ? "支付成功" : "支付失败", Toast.LENGTH_LONG).show());
			}
		}.start();
	}
	
	//保存登入用户
	private void saveUser(Bundle bd){
		// Writes username, password and login source as three UTF strings, in the order autoLogin
		// reads them back. MODE_PRIVATE replaces any earlier file, and an IOException is only
		// logged.
		try (DataOutputStream dos = new DataOutputStream(openFileOutput(Common.DOOV_USERFILE, Context.MODE_PRIVATE))) {
			dos.writeUTF(bd.getString("username"));
			dos.writeUTF(bd.getString("password"));
			dos.writeUTF(bd.getString("loginsource"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//有保存的用户时带上用户信息自动登入
	private void autoLogin(String url){
		// Appends the three stored values as URL-encoded query parameters, starting with ? if the
		// URL has no query yet and & otherwise. For example, ...login?from=app gains
		// &username=...&password=p%26w+1&loginsource=qq. A missing or short file throws an
		// IOException, and the method returns without navigating.
		try (DataInputStream dis = new DataInputStream(openFileInput(Common.DOOV_USERFILE))) {
			url += (url.indexOf("?") == -1 ? "?" : "&") + "username=" + URLEncoder.encode(dis.readUTF(), "utf-8")
					+ "&password=" + URLEncoder.encode(dis.readUTF(), "utf-8")
					+ "&loginsource=" + URLEncoder.encode(dis.readUTF(), "utf-8");
		} catch (IOException e) {
			return;
		}
		// Reached only when all three values were read.
		wdu.dealWebUrl(webview, url);
	}
	
	//下载新版本并安装
	private void updateApp(final String downUrl){
		// Downloads on a background thread. A failed download (null) or a failed save both end in
		// a failure toast on the UI thread; otherwise the saved file goes to the package installer
		// in a new task.
		new Thread(){
			public void run(){
				byte[] apk = wdu.requestGet(downUrl);
				final String path = apk == null ? null : wdu.saveFile("", apk);
				runOnUiThread(() -> {
					if(path == null){
						Toast.makeText(MainActivity.this, "下载更新失败", Toast.LENGTH_LONG).show();
						return;
					}
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				});
			}
		}.start();
	}
}
