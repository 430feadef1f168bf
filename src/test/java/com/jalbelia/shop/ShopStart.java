/*
 * Starts MainActivity twice in one process and reports what each start shows, with no assertions.
 * Each round saves the splash, completes the page load by hand and waits for the WebView to
 * replace the splash. It then prints the loaded URL or page HTML and the latest toast, and writes
 * PNGs of the screen and any showing popup. The second round reuses the files and CommonObject
 * left by the first, as a restart would.
 */
package com.jalbelia.shop;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app with Robolectric as its host (README): the device's part only. Not a test;
 * run it by name. -Dshop.follow=URL follows that link once the shop page shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopStart {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int run = 1; run <= 2; run++) {
			System.out.println("=== start " + run);
			// Each round builds a fresh activity, while the app files and the singleton persist
			// between rounds.
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			MainActivity act = c.get();
			ShadowWebView web = shadowOf(act.webview);
			ViewGroup content = act.findViewById(android.R.id.content);
			run(300);
			save(content, "target/splash.png");
			web.getWebViewClient().onPageFinished(act.webview, web.getLastLoadedUrl());
			// Polls for up to ten seconds, 100 rounds of 100 ms, for the DOOV_WEB_MAIN swap; the
			// screen name is printed whether or not it happened.
			for (int i = 0; i < 100 && content.getChildAt(0) != act.webview; i++)
				run(100);
			run(1000);
			System.out.println("screen: " + content.getChildAt(0).getClass().getSimpleName());
			String follow = System.getProperty("shop.follow");
			if (follow != null)
				web.getWebViewClient().shouldOverrideUrlLoading(act.webview, follow);
			print(web);
			if (ShadowToast.shownToastCount() > 0)
				System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
			save(content, "target/screen.png");
			PopupWindow pop = shadowOf(act.getApplication()).getLatestPopupWindow();
			if (pop != null && pop.isShowing())
				save(pop.getContentView(), "target/dialog.png");
			// Resetting toasts keeps the second round's toast report limited to its own toasts.
			c.pause().stop().destroy();
			ShadowToast.reset();
		}
	}

	/**
	 * Idles the main looper every 10 ms for the given wall-clock time, so work posted from
	 * background threads gets to run.
	 */
	private static void run(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static void print(ShadowWebView web) {
		System.out.println("loaded url: " + web.getLastLoadedUrl());
		if (web.getLastLoadDataWithBaseURL() != null)
			System.out.println("loaded page:\n" + web.getLastLoadDataWithBaseURL().data);
	}

	private static void save(View v, String file) throws Exception {
		// Always uses a 320x470 canvas, whatever the view's size. The target directory must exist
		// or FileOutputStream throws, and PNG ignores the quality value.
		Bitmap b = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
