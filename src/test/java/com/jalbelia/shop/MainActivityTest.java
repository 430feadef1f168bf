/*
 * Robolectric tests that drive MainActivity end to end. Each test starts the activity, completes
 * the WebView's page load by hand and waits for the splash to give way. It then calls the
 * "android" bridge or follows links, and checks WebView loads, popups, toasts and started intents.
 * A loopback HttpServer acts as the update server: shop.update.url points the app at it, files
 * supplies response bodies and hits counts requests. Work on background threads is awaited by
 * idling the main looper in a polling loop.
 */
package com.jalbelia.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.dialog.message.LoaduiDialog;
import com.jalbelia.shop.update.VersionFile;
import com.jalbelia.shop.views.StartAppView;
import com.jalbelia.shop.webview.JavaScriptDeal;
import com.alipay.sdk.app.PayTask;
import com.sun.net.httpserver.HttpServer;
import com.tencent.connect.UserInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
	/**
	 * Bundled goods page; once downloaded, following it loads the local copy with [urls] replaced
	 * by the escaped query.
	 */
	static final String PAGE = "file:///android_asset/page/goods.html";

	// the update server, on the loopback address: path -> body, and how often each was asked for
	final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, Integer> hits = new ConcurrentHashMap<>();
	HttpServer server;
	ActivityController<MainActivity> controller;
	MainActivity act;
	ShadowWebView web;
	JavaScriptDeal bridge;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port; the real port goes into shop.update.url before
		// any activity starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			hits.merge(path, 1, Integer::sum);
			byte[] body = files.get(path);
			// Unknown paths get a 404 with length -1, which means no body.
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("shop.update.url", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	/**
	 * Destroys the last activity and stops the server. PayTask goes back to status 6001, under
	 * which the Alipay test expects its first payment to fail.
	 */
	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		server.stop(0);
		PayTask.setResultStatus("6001");
	}

	/**
	 * Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds in
	 * all; the final assert fails the test if the condition never held.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	ViewGroup content() {
		return act.findViewById(android.R.id.content);
	}

	// starts the app and lets the WebView finish its page, as a device does
	void start() throws InterruptedException {
		// A running activity is destroyed first, so a second call acts as an app restart: the
		// files and the CommonObject singleton survive. The splash must show before the load
		// completes, and the swap to the WebView needs the main looper idled.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		act = controller.get();
		web = shadowOf(act.webview);
		bridge = (JavaScriptDeal) web.getJavascriptInterface("android");
		assertTrue(content().getChildAt(0) instanceof StartAppView);
		web.getWebViewClient().onPageFinished(act.webview, web.getLastLoadedUrl());
		waitFor(() -> content().getChildAt(0) == act.webview);
	}

	// starts the app and waits until its update has asked for version.html
	void startAndUpdate() throws InterruptedException {
		// Counts requests made before this start, so an earlier round's hit cannot end the wait.
		// The sleep and idle let the page downloads and toast that follow the list finish.
		int before = hits.getOrDefault("/mobile/version.html", 0);
		ShadowToast.reset();
		start();
		waitFor(() -> hits.getOrDefault("/mobile/version.html", 0) > before);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void follow(String url) {
		// Goes through the app's WebViewClient, as a tapped link would.
		web.getWebViewClient().shouldOverrideUrlLoading(act.webview, url);
	}

	/**
	 * Sets the body served at /mobile/version.html.
	 */
	void serve(String versionList) {
		files.put("/mobile/version.html", versionList.getBytes());
	}

	/**
	 * With nothing served, the main page stays the bundled index.html, loaded by URL and never as
	 * data.
	 */
	@Test
	public void withNoServerTheSplashGivesWayToTheBundledPage() throws Exception {
		start();
		assertEquals("file:///android_asset/page/index.html", web.getLastLoadedUrl());
		assertNull(web.getLastLoadDataWithBaseURL());
	}

	/**
	 * Walks one page through its life. The first download, size 3072, is toasted as 3KB. A restart
	 * with the same version fetches nothing, and version 2 fetches again. A non-JSON list keeps
	 * everything, and an empty list deletes the local copy.
	 */
	@Test
	public void pagesAreDownloadedKeptUpdatedAndDeleted() throws Exception {
		files.put("/mobile/page/goods.html", "<p>[urls]</p>".getBytes());
		// The path is written with backslashes and still maps to /mobile/page/goods.html.
		serve("[{\"id\":1,\"version\":1,\"name\":\"goods.html\",\"path\":\"\\\\mobile\\\\page\\\\goods.html\",\"size\":3072}]");
		startAndUpdate();
		assertEquals("已自动更新程序，大小:3KB", ShadowToast.getTextOfLatestToast());
		follow(PAGE + "?a=1");
		assertEquals("<p>a=1</p>", web.getLastLoadDataWithBaseURL().data);
		// <, >, ' and " in the query are HTML-escaped before replacing [urls]; with no query, the
		// placeholder becomes empty.
		follow(PAGE + "?q=<i>'\"");
		assertEquals("<p>q=&lt;i&gt;&#39;&quot;</p>", web.getLastLoadDataWithBaseURL().data);
		follow(PAGE);
		assertEquals("<p></p>", web.getLastLoadDataWithBaseURL().data);
		// URLs outside the bundled pages load unchanged.
		follow("http://www.shop.example/cart");
		assertEquals("http://www.shop.example/cart", web.getLastLoadedUrl());

		startAndUpdate();
		// Same version again: still one download and no toast.
		assertEquals(1, (int) hits.get("/mobile/page/goods.html"));
		assertEquals(0, ShadowToast.shownToastCount());
		follow(PAGE + "?b=2");
		assertEquals("<p>b=2</p>", web.getLastLoadDataWithBaseURL().data);

		files.put("/mobile/page/goods.html", "<b>[urls]</b>".getBytes());
		serve("[{\"id\":1,\"version\":2,\"name\":\"goods.html\",\"path\":\"/mobile/page/goods.html\",\"size\":1024}]");
		startAndUpdate();
		assertEquals(2, (int) hits.get("/mobile/page/goods.html"));
		follow(PAGE + "?c=3");
		assertEquals("<b>c=3</b>", web.getLastLoadDataWithBaseURL().data);

		File copy = new File(CommonObject.getInstance().versionFileList.get(0).getAbspath());
		assertTrue(copy.exists());
		assertEquals(act.getFilesDir(), copy.getParentFile());
		// A list that is not JSON leaves the copy and the page list as they were.
		serve("not json");
		startAndUpdate();
		follow(PAGE + "?e=5");
		assertEquals("<b>e=5</b>", web.getLastLoadDataWithBaseURL().data);
		serve("[]");
		startAndUpdate();
		// An empty list deletes the local copy, and the page is then loaded by its plain URL.
		assertFalse(copy.exists());
		follow(PAGE + "?d=4");
		assertEquals(PAGE + "?d=4", web.getLastLoadedUrl());
	}

	/**
	 * A second loadUI while the dialog is showing reuses the popup and keeps the first text. After
	 * hideUI the status flag is false, and a loadUI without text shows the default message.
	 */
	@Test
	public void loadUiShowsOnceWithItsTextAndHideUiClosesIt() throws Exception {
		start();
		bridge.loadUI("正在提交");
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow shown = shadowOf(act.getApplication()).getLatestPopupWindow();
		assertTrue(shown.isShowing());
		assertEquals("正在提交", text(act.loadui));
		bridge.loadUI("再一次");
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, shadowOf(act.getApplication()).getLatestPopupWindow());
		assertEquals("正在提交", text(act.loadui));

		bridge.hideUI();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shown.isShowing());
		assertFalse(CommonObject.getInstance().loadui_status);
		bridge.loadUI();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.isShowing());
		assertEquals("努力加载中", text(act.loadui));
		bridge.hideUI();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads LoaduiDialog's private msg field by reflection.
	 */
	static String text(LoaduiDialog d) throws Exception {
		java.lang.reflect.Field f = LoaduiDialog.class.getDeclaredField("msg");
		f.setAccessible(true);
		return (String) f.get(d);
	}

	/**
	 * alert opens an AlertDialog with the message and tips shows a toast, both without idling the
	 * looper.
	 */
	@Test
	public void alertAndTipsShowTheirDialogAndToast() throws Exception {
		start();
		bridge.alert("库存不足");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("库存不足", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		bridge.tips("已加入购物车");
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The chooser wraps an ACTION_SEND text intent. Its subject is the first argument, and its
	 * text is the second and third joined by a space.
	 */
	@Test
	public void shareOpensTheShareSheetWithTheGoods() throws Exception {
		start();
		bridge.shareGoods("新款手机", "推荐给你", "http://www.shop.example/g/1", "g1.png");
		shadowOf(Looper.getMainLooper()).idle();
		Intent chooser = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("新款手机", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("推荐给你 http://www.shop.example/g/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * deleteUser first logs QQ out, so login starts fresh. Each login hands the page a
	 * 32-character openId and the nickname, and a new login after deleteUser gives a different
	 * openId.
	 */
	@Test
	public void qqLoginHandsTheAccountToThePageAndDeleteUserLogsOut() throws Exception {
		start();
		bridge.deleteUser();
		bridge.qqLogin();
		shadowOf(Looper.getMainLooper()).idle();
		String first = web.getLastLoadedUrl();
		assertTrue(first, first.matches("javascript:qqLoginSuccess\\('\\w{32}','" + UserInfo.NICKNAME + "'\\)"));
		assertEquals("正在启动QQ登录,请稍候...", ShadowToast.getTextOfLatestToast());

		bridge.deleteUser();
		bridge.qqLogin();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(web.getLastLoadedUrl().startsWith("javascript:qqLoginSuccess("));
		assertFalse(first.equals(web.getLastLoadedUrl()));
	}

	/**
	 * After a restart, saved credentials are appended URL-encoded to the autoLogin URL: UTF-8
	 * bytes for Chinese, %26 for &, and + for a space. After deleteUser, autoLogin loads nothing,
	 * so the last URL is unchanged.
	 */
	@Test
	public void keptUserLogsInAgainAfterRestartUntilDeleted() throws Exception {
		start();
		bridge.saveUserInfo("张三", "p&w 1", "qq");
		bridge.loginSuccess();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/page/index.html", web.getLastLoadedUrl());

		start();
		bridge.autoLogin("http://www.shop.example/login?from=app");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.shop.example/login?from=app&username=%E5%BC%A0%E4%B8%89&password=p%26w+1&loginsource=qq",
				web.getLastLoadedUrl());

		bridge.deleteUser();
		bridge.autoLogin("http://www.shop.example/login");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.shop.example/login?from=app&username=%E5%BC%A0%E4%B8%89&password=p%26w+1&loginsource=qq",
				web.getLastLoadedUrl());
	}

	// taps the showing dialog at a fraction of the screen width, a height below the centre
	PopupWindow tap(float xPart, float belowCentre) {
		// Both events go to the popup's content view, which passes them on to the dialog.
		PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
		View v = pop.getContentView();
		float x = v.getResources().getDisplayMetrics().widthPixels * xPart;
		float y = v.getResources().getDisplayMetrics().heightPixels / 2f + belowCentre;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		return pop;
	}

	/**
	 * Waits until an activity was started or a toast was shown, then returns the started intent,
	 * which is null when only a toast came.
	 */
	Intent installer() throws InterruptedException {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return shadowOf(act).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0;
		});
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * A tap on the right, half a row below the centre, closes the dialog without a download. A tap
	 * on the left downloads /app.apk and starts the installer on a file holding the served bytes.
	 */
	@Test
	public void updateAppAsksFirstThenInstallsTheServedFile() throws Exception {
		files.put("/app.apk", "APK-1.2".getBytes());
		String url = System.getProperty("shop.update.url") + "/app.apk";
		start();
		bridge.updateApp("发现新版本", url);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = tap(0.75f, CommonObject.getInstance().fheight / 2f);
		assertFalse(pop.isShowing());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(act).getNextStartedActivity());
		assertNull(hits.get("/app.apk"));

		bridge.updateApp("发现新版本", url);
		shadowOf(Looper.getMainLooper()).idle();
		tap(0.25f, CommonObject.getInstance().fheight / 2f);
		Intent install = installer();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("APK-1.2", new String(Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	/**
	 * updateApp1 skips the dialog; a 404 gives no install intent, only the failure toast.
	 */
	@Test
	public void updateApp1InstallsWithoutAskingAndAMissingFileGivesAToast() throws Exception {
		files.put("/app.apk", "APK-1.3".getBytes());
		start();
		bridge.updateApp1("发现新版本", System.getProperty("shop.update.url") + "/app.apk");
		assertEquals("APK-1.3", new String(Files.readAllBytes(new File(installer().getData().getPath()).toPath())));

		bridge.updateApp1("发现新版本", System.getProperty("shop.update.url") + "/missing.apk");
		assertNull(installer());
		assertEquals("下载更新失败", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The exit buttons lie one row plus a pixel below the centre; the right one closes without
	 * finishing, and the left one finishes.
	 */
	@Test
	public void exitAsksFirstAndOnlyConfirmFinishes() throws Exception {
		start();
		bridge.exitApp();
		shadowOf(Looper.getMainLooper()).idle();
		float row = CommonObject.getInstance().fheight + 1;
		assertFalse(tap(0.75f, row).isShowing());
		assertFalse(act.isFinishing());
		bridge.exitApp();
		shadowOf(Looper.getMainLooper()).idle();
		tap(0.25f, row);
		assertTrue(act.isFinishing());
	}

	/**
	 * Starts the app, runs the call and returns the text of the first toast.
	 */
	String toastAfter(Runnable call) throws InterruptedException {
		start();
		call.run();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * sendReq reports failure here, so the app asks for WeChat to be installed.
	 */
	@Test
	public void weChatLoginAsksToInstallWeChat() throws Exception {
		assertEquals("请先安装微信", toastAfter(() -> bridge.wxlogin()));
	}

	@Test
	public void weChatPayAsksToInstallWeChat() throws Exception {
		assertEquals("请先安装微信", toastAfter(() -> bridge.wxpayAPP("T1001", "手机", "1999.00")));
	}

	/**
	 * The default PayTask status gives a failure toast; after setResultStatus("9000"), the next
	 * payment shows success.
	 */
	@Test
	public void alipayIsUnpaidUntilTheServiceSaysPaid() throws Exception {
		assertEquals("支付失败", toastAfter(() -> bridge.alipayAPP("T1001", "手机", "新款", "1999.00")));
		PayTask.setResultStatus("9000");
		ShadowToast.reset();
		bridge.alipayAPP("T1002", "手机", "新款", "1999.00");
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
	}
}
