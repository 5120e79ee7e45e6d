/*
 * Callback reporting a wheel's old and new values after a change.
 */
package com.brivolix.patient.view;

/**
 * <middle_title>时间选择滑动状态接口</middle_title>
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
