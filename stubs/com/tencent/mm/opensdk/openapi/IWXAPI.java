// Stand-in for the WeChat SDK (the one Maven Central serves fails verification under Robolectric):
// the app's link to WeChat.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean sendReq(BaseReq req);
}
