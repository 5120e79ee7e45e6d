/*
 * Formats numbers as Chinese numerals, and prices without trailing zeros.
 */
package com.brivolix.patient.util;

import java.math.BigDecimal;

/**
 * 字符串工具
 */
public class StringUtil {

	private static final String[] HZ = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九" };

	/**
	 * 0到999的数字转为汉字，如"15"为"十五"，"90"为"九十"，"105"为"一百零五"
	 */
	public static String toHZ(String num) {
		// Input must be 0 to 999; larger or negative values index outside HZ.
		int n = Integer.parseInt(num.trim());
		if (n >= 100)
			return HZ[n / 100] + "百" + (n % 100 == 0 ? "" : (n % 100 < 10 ? "零" : n % 100 < 20 ? "一" : "") + toHZ(String.valueOf(n % 100)));
		if (n < 10)
			return HZ[n];
		return (n >= 20 ? HZ[n / 10] : "") + "十" + (n % 10 > 0 ? HZ[n % 10] : "");
	}

	/**
	 * 去掉价格末尾的0，如"30.00"为"30"，"12.50"为"12.5"
	 */
	public static String formatPrice(String price) {
		// toPlainString avoids exponent form, since "30.00" stripped becomes 3E+1 and would
		// otherwise print that way.
		return new BigDecimal(price.trim()).stripTrailingZeros().toPlainString();
	}
}
