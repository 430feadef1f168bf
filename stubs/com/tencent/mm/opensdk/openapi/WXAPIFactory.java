// Stand-in for the WeChat SDK (the one Maven Central serves fails verification under Robolectric):
// WeChat is not installed here, so every request is refused, as the SDK does then.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId) {
		return req -> false;
	}
}
