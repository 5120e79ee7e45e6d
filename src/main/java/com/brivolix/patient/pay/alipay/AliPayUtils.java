package com.brivolix.patient.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;

/**
 * Runs one Alipay payment: onPayLoading, then the SDK call off the UI thread, then onPayChecked for
 * a paid result (resultStatus 9000) or onPayFailure for any other, both on the UI thread.
 */
public class AliPayUtils {
	private String orderInfo;
	private PayListener listener;

	public void setOrderInfo(String tradeNo, String subject, String body, String totalFee, String notifyUrl) {
		orderInfo = "out_trade_no=\"" + tradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	public void setOnPayListener(PayListener listener) {
		this.listener = listener;
	}

	public void pay(final Activity activity) {
		listener.onPayLoading();
		new Thread() {
			@Override
			public void run() {
				final String status = getResultStatus(new PayTask(activity).pay(orderInfo));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if ("9000".equals(status)) {
							listener.onPayChecked();
						} else {
							listener.onPayFailure();
						}
					}
				});
			}
		}.start();
	}

	/** The value of resultStatus={...} in the SDK's result string, or null. */
	private static String getResultStatus(String result) {
		for (String part : result.split(";")) {
			if (part.startsWith("resultStatus={")) {
				return part.substring("resultStatus={".length(), part.lastIndexOf('}'));
			}
		}
		return null;
	}
}
