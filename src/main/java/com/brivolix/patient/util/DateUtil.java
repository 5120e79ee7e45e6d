/*
 * Converts between Unix-second timestamps held as text, "yyyy-MM-dd" dates and display labels, all
 * in the device's default time zone.
 */
package com.brivolix.patient.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具，时间戳为Unix秒的文本
 */
public class DateUtil {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, since Sunday is 1.
	 */
	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/** 今天偏移dayOffset天的零点 */
	private static Calendar getDay(int dayOffset) {
		Calendar c = Calendar.getInstance();
		// Clears the time to midnight before shifting, so every offset lands on a day boundary.
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		return c;
	}

	private static String format(String pattern, long millis) {
		// Creates a new formatter per call, because SimpleDateFormat keeps mutable state and
		// cannot be shared across threads.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/**
	 * 今天偏移dayOffset天那天零点的时间戳
	 */
	public static String getTimeStamp(int dayOffset) {
		// Milliseconds are divided by 1000, so offset 1 gives tomorrow's midnight in seconds.
		return String.valueOf(getDay(dayOffset).getTimeInMillis() / 1000);
	}

	/**
	 * 首页标题，如"今天 12月17日"、"周四 12月18日"
	 */
	public static String getDataString(int dayOffset) {
		Calendar c = getDay(dayOffset);
		// Offset 0 always reads "今天"; every other offset, including -1, uses the weekday name.
		String day = dayOffset == 0 ? "今天" : WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
		return day + " " + format("M月d日", c.getTimeInMillis());
	}

	/**
	 * 时间线日期，今天为"今天"，其他如"12月17日"
	 */
	public static String TimeStamp2StageDate(String timeStamp) {
		long millis = Long.parseLong(timeStamp) * 1000;
		// Compares calendar days as formatted text, so any moment of today, earlier or later than
		// now, gives "今天".
		if (format("yyyy-MM-dd", millis).equals(format("yyyy-MM-dd", System.currentTimeMillis())))
			return "今天";
		return format("M月d日", millis);
	}

	/**
	 * 时间戳转为"yyyy-MM-dd"
	 */
	public static String TimeStamp2Date(String timeStamp) {
		return format("yyyy-MM-dd", Long.parseLong(timeStamp) * 1000);
	}

	/**
	 * "yyyy-MM-dd"转为时间戳文本，空文本为""
	 */
	public static String date2TiemStamp(String date) {
		// Empty or null input yields "" rather than "0".
		if (TextUtils.isEmpty(date))
			return "";
		return String.valueOf(date2TimeStampSeconds(date));
	}

	/**
	 * "yyyy-MM-dd"转为时间戳，无法解析时为0
	 */
	public static long date2TimeStampSeconds(String date) {
		try {
			// Parses to local midnight, and unparseable text gives 0.
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date).getTime() / 1000;
		} catch (ParseException e) {
			return 0;
		}
	}
}
