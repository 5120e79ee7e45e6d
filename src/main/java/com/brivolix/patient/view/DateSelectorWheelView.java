/*
 * Three wheels pick year, month and day. Wheel positions are indices: the year is MIN_YEAR plus
 * its index, the month index is 0-based like Calendar.MONTH, and the day is its index plus 1.
 * Changing the year or month rebuilds the day wheel so its length matches that month.
 * setInitTimeStamp moves the wheels to a date, and getSelectedDate reads them back as text.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * <middle_title>年月日滚轮日期选择</middle_title>
 * 日的滚轮随年、月变化
 */
public class DateSelectorWheelView extends LinearLayout {

	private static final int MIN_YEAR = 1970;
	private static final int MAX_YEAR = 2100;

	private WheelView yearView, monthView, dayView;

	public DateSelectorWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		yearView = addWheel(context);
		monthView = addWheel(context);
		dayView = addWheel(context);
		// Year index 0 is 1970 and index 130 is 2100.
		yearView.setAdapter(new NumericWheelAdapter(MIN_YEAR, MAX_YEAR, "%d年"));
		monthView.setAdapter(new NumericWheelAdapter(1, 12, "%d月"));
		// Only year and month get this listener, because the day count depends only on them.
		OnWheelChangedListener listener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		yearView.addChangingListener(listener);
		monthView.addChangingListener(listener);
		// Empty input selects today.
		setInitTimeStamp("");
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context, null);
		// Zero width with weight 1 shares the row equally among the three wheels.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** 按选中的年月设置日的数量 */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear drops the current time fields, so the computed maximum depends only on the year
		// and month.
		c.clear();
		c.set(MIN_YEAR + yearView.getCurrentItem(), monthView.getCurrentItem(), 1);
		// For example, February 2024 gives 29 days and February 2023 gives 28.
		dayView.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%d日"));
	}

	/**
	 * 设置初始日期（Unix秒的时间戳），空为今天
	 */
	public void setInitTimeStamp(String timeStamp) {
		Calendar c = Calendar.getInstance();
		if (!TextUtils.isEmpty(timeStamp))
			c.setTimeInMillis(Long.parseLong(timeStamp) * 1000);
		yearView.setCurrentItem(c.get(Calendar.YEAR) - MIN_YEAR);
		monthView.setCurrentItem(c.get(Calendar.MONTH));
		// The day adapter must be rebuilt for the new month before the day index is set.
		updateDays();
		dayView.setCurrentItem(c.get(Calendar.DAY_OF_MONTH) - 1);
	}

	/**
	 * 选中的日期，格式"yyyy-MM-dd"
	 */
	public String getSelectedDate() {
		// Pads to four and two digits, so 1 March 2024 reads "2024-03-01".
		return String.format(Locale.CHINA, "%04d-%02d-%02d", MIN_YEAR + yearView.getCurrentItem(),
				monthView.getCurrentItem() + 1, dayView.getCurrentItem() + 1);
	}

	/** min到max的数字，按format显示 */
	private static class NumericWheelAdapter implements WheelAdapter {

		private final int min, max;
		private final String format;

		NumericWheelAdapter(int min, int max, String format) {
			this.min = min;
			this.max = max;
			this.format = format;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format(Locale.CHINA, format, min + index);
		}

		@Override
		public String getCurrentId(int index) {
			return String.valueOf(min + index);
		}

		@Override
		public int getMaximumLength() {
			// The last item is the longest, for example "2100年".
			return getItem(getItemsCount() - 1).length();
		}
	}
}
