/*
 * A dialog in the MyDialog style that shows the progress layout with one line of text. A touch
 * outside it does not close it, and setMessage changes the text.
 */
package com.brivolix.patient.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brivolix.patient.R;

/**
 * 加载中对话框: 转圈与一行提示文字
 */
public class Loadingdialog extends Dialog {

    private TextView message;

    public Loadingdialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.view_common_progress);
        setCanceledOnTouchOutside(false);
        message = (TextView) findViewById(R.id.message);
    }

    public void setMessage(String text) {
        message.setText(text);
    }
}
