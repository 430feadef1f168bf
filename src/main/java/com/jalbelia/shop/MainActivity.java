package com.jalbelia.shop;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.message.LoaduiDialog;
import com.jalbelia.shop.update.WebDealUtils;
import com.jalbelia.shop.views.StartAppView;
import com.jalbelia.shop.webview.Common;
import com.jalbelia.shop.webview.JavaScriptDeal;

//程序入口: 启动画面, 商城WEBVIEW及其消息处理
public class MainActivity extends Activity {
	
	private CommonObject cobj = CommonObject.getInstance();
	private WebDealUtils wdu = new WebDealUtils();
	WebView webview;
	LoaduiDialog loadui;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		cobj.screenWidth = dm.widthPixels;
		cobj.screenHeight = dm.heightPixels;
		cobj.assets = getAssets();
		cobj.loadstatus = false;
		cobj.loadui_status = false;
		cobj.handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				dealMessage(msg);
			}
		};
		
		setContentView(new StartAppView(this));
		
		webview = new WebView(this);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new JavaScriptDeal(this), "android");
		Common.skipDomain(webview, this);
		Common.setCookieSupport(webview);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				wdu.dealWebUrl(view, url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				cobj.loadstatus = true;
			}
		});
		
		wdu.initPageData(this);
		wdu.dealWebUrl(webview, Common.DOOV_MAIN_PAGE);
	}
	
	//对话框画笔, 字号按屏幕调整
	private Paint fontPaint(){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		cobj.initFontInfo(paint);
		return paint;
	}
	
	private void dealMessage(Message msg){
		Bundle bd = msg.getData();
		if(msg.arg1 == Common.DOOV_WEB_MAIN){
			setContentView(webview);
		}else if(msg.arg1 == Common.DOOV_WEB_LOADUI){
			if(!cobj.loadui_status){
				if(loadui == null)
					loadui = new LoaduiDialog(this, fontPaint());
				String text = (String)msg.obj;
				loadui.setContent(text == null || text.length() == 0 ? Common.DOOV_WEB_LOADMSG : text);
				loadui.showDialog(webview);
				cobj.loadui_status = true;
			}
		}else if(msg.arg1 == Common.DOOV_WEB_HIDEUI){
			if(loadui != null)
				loadui.closeDialog();
		}else if(msg.arg1 == Common.DOOV_WEB_NOTIFYSAVEFILE){
			wdu.writeVersion(this);
			if(bd.getString("msg") != null)
				Toast.makeText(this, bd.getString("msg"), Toast.LENGTH_LONG).show();
		}
	}
}
