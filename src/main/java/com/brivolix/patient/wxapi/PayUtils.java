package com.brivolix.patient.wxapi;

import com.brivolix.patient.util.Constant;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.SortedMap;

/** WeChat pay helpers. */
public class PayUtils {

	/**
	 * The WeChat pay signature: the non-empty pairs as k=v joined by & in key order, then
	 * &key=<merchant key> (setting wx_api_key), MD5 hex, upper case.
	 */
	public static String createSign(String characterEncoding, SortedMap<Object, Object> parameters)
			throws UnsupportedEncodingException, NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<Object, Object> e : parameters.entrySet()) {
			if (e.getValue() != null && !"".equals(e.getValue())) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		sb.append("key=").append(Constant.getSetting("wx_api_key"));
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(characterEncoding))) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}
}
