// Stand-in for the WeChat SDK (a billing service); not that SDK.
package com.tencent.mm.sdk.modelpay;

/** A WeChat pay request. */
public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
