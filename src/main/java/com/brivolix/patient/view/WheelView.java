/*
 * A NumberPicker whose value is an index into the labels taken from a WheelAdapter. Its single
 * value-change callback is passed on to any number of added listeners, which receive the old and
 * new indices.
 */
package com.brivolix.patient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * <middle_title>滚轮选择控件</middle_title>
 * 显示WheelAdapter的各项，选中项改变时通知OnWheelChangedListener
 */
public class WheelView extends NumberPicker {

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stops the picker's inner text field from taking focus.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Listeners are called in the order they were added, and the same listener added
				// twice is called twice.
				for (OnWheelChangedListener listener : changingListeners)
					listener.onChanged(WheelView.this, oldVal, newVal);
			}
		});
	}

	/**
	 * 设置数据，当前项超出新数据范围时移到最后一项
	 */
	public void setAdapter(WheelAdapter adapter) {
		String[] items = new String[adapter.getItemsCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = adapter.getItem(i);
		// The old labels are dropped before the range changes, so the new range is never paired
		// with an array of the old length. With three items the range becomes 0..2, and value i
		// shows items[i].
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(items.length - 1);
		setDisplayedValues(items);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setValue(index);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}
}
