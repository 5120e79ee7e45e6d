/*
 * Wraps a date wheel view in a themed dialog with a title and ok/cancel buttons. It passes an
 * initial timestamp to the wheel and reads the chosen date back from it. Callers supply both
 * button listeners and reach the dialog through the clicked button's tag.
 */
package com.brivolix.patient.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * <time_dialog>时间选择器dialog</time_dialog>
 * <outline>
 * 可根据外接层使用的需求给出不同的选择器title
 * </outline>
 */
public class TimePickerDialog extends Dialog {
    private Button mOkButton, mCancelButton;
    private DateSelectorWheelView mDatePicker;
    private TextView mTimePickerTitle;

    public TimePickerDialog(Context context) {
        super(context, R.style.MyDialog);

        setContentView(R.layout.view_time_picker);

        mTimePickerTitle = (TextView) findViewById(R.id.time_picker_title);
        mDatePicker = (DateSelectorWheelView) findViewById(R.id.date_picker);
        mOkButton = (Button) findViewById(R.id.ok);
        mCancelButton = (Button) findViewById(R.id.cancel);
        // Tagging each button with the dialog lets a listener find it to dismiss it or call
        // getSelectedDate.
        mOkButton.setTag(this);
        mCancelButton.setTag(this);
    }

    /**
     * @param titleContent 日期选择器title
     */
    public void setDatePickerTitle(String titleContent) {
        mTimePickerTitle.setText(titleContent);
    }

    /**
     * 设置日期选择器的初始时间
     *
     * @param timeStamp 初始时间
     */
    public void setInitDataPickerTime(String timeStamp) {
        mDatePicker.setInitTimeStamp(timeStamp);
    }

    /**
     * 获取选中的日期
     */
    public String getSelectedDate() {
        // Delegates entirely to the wheel view, so the returned string has whatever format that
        // view produces.
        return mDatePicker.getSelectedDate();
    }

    /**
     * ok按钮点击
     */
    public void setOkOnClick(View.OnClickListener okListener) {
        mOkButton.setOnClickListener(okListener);
    }

    /**
     * cancle按钮点击
     */
    public void setCancleOnClick(View.OnClickListener cancelListener) {
        mCancelButton.setOnClickListener(cancelListener);
    }

}
