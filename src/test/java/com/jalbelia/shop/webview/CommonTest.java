/*
 * Checks two Common helpers under Robolectric: how dealPrice formats price strings, and how
 * isWifiActive reads the active network, which the test sets through the shadow of the app's
 * ConnectivityManager.
 */
package com.jalbelia.shop.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void dealPriceAddsDecimalsAndCutsToTwo() {
		assertEquals("￥12.00元", Common.dealPrice("12", true));
		// Cuts rather than rounds: 12.345 gives 12.34, not 12.35. A false flag drops the ￥ prefix
		// but keeps the 元 suffix.
		assertEquals("12.34元", Common.dealPrice("12.345", false));
		assertEquals("￥12.30元", Common.dealPrice("12.30", true));
		// With the flag false, 12.5 comes back with one decimal, while 12 with the flag true above
		// gains .00.
		assertEquals("12.5元", Common.dealPrice("12.5", false));
	}

	@Test
	public void wifiOnlyWhenTheActiveNetworkIsWifi() {
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(Common.isWifiActive(context));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(Common.isWifiActive(context));
		// With no active network, the result must be false rather than an error.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(Common.isWifiActive(context));
	}
}
