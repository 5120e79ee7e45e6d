package com.brivolix.patient.easemob.util;

public class EaseUtil {
	/** Now, in Unix seconds as text. */
	public static String getTimeStamp() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}
}
