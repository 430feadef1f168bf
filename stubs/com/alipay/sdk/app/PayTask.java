// Stand-in for Alipay's SDK (an AAR with resources of its own): a payment that answers unpaid
// (6001, cancelled by the user); only a test's own call to setResultStatus changes that.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo, boolean isShowPayLoading) {
		boolean paid = "9000".equals(resultStatus);
		return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "用户中途取消") + "};result={"
				+ (paid ? orderInfo + "&success=\"true\"" : "") + "}";
	}
}
