// Stand-in for the Alipay SDK (a billing service); not that SDK.
// Every payment answers unpaid (resultStatus 6001, cancelled by the user): no payment completes.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	/** Blocks like the real call; returns the result string with its resultStatus. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={操作已经取消。};result={}";
	}
}
