// Stand-in for the WeChat SDK (the one Maven Central serves fails verification under Robolectric):
// a sign-in request.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
	}
}
