// Stand-in for the QQ SDK (not served by Maven Central): only what QQPlugin calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
