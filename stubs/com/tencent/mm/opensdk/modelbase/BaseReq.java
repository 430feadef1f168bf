// Stand-in for the WeChat SDK (the one Maven Central serves fails verification under Robolectric):
// a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
