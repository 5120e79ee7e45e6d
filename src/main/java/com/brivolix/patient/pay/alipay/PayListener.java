package com.brivolix.patient.pay.alipay;

/** Progress of an Alipay payment. */
public interface PayListener {
	void onPayLoading();

	void onPayFailure();

	void onPayChecked();
}
