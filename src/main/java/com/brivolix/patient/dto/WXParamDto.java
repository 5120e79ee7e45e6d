/*
 * WeChat payment parameters: app id, merchant id, nonce, sign, prepay id, trade type and return
 * codes.
 */
package com.brivolix.patient.dto;

import java.io.Serializable;
import java.lang.reflect.Field;

public class WXParamDto extends BaseDto implements Serializable {
	private static final long serialVersionUID = 1L;

	public String appid;

	public String mch_id;

	public String nonce_str;

	public String sign;

	public String result_code;

	public String prepay_id;

	public String trade_type;

	public String return_code;
	public String return_msg;

	@Override
	public String toString() {
		// Reflection also picks up the inherited result, message and errcode, so the output mixes
		// them with the payment fields in getFields order.
		String result = "";
		Field[] fields = getClass().getFields();
		for (Field f : getClass().getFields()) {
			try {
				result += f.getName() + "=" + f.get(this) + "\n,";
			} catch (Exception e) {
				// just skip
			}
		}
		result = getClass().getSimpleName() + "[" + (fields.length == 0 ? "" : result.substring(0, result.length() - 1))
				+ "]";
		return result;
	}
}
