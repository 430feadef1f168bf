// Stand-in for the WeChat SDK (the one Maven Central serves fails verification under Robolectric):
// a payment request.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String prepayId;
}
