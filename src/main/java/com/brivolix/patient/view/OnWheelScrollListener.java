/*
 * Callbacks marking when a wheel starts and stops scrolling.
 */
package com.brivolix.patient.view;

/**
 * <middle_title>时间选择滑动状态接口</middle_title>
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
