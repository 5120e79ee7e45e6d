/*
 * Shows a fixed layout in the shared dialog theme and adds no setters or listeners of its own.
 */
package com.brivolix.patient.view;

import android.app.Dialog;
import android.content.Context;

import com.brivolix.patient.R;

/**
 * <time_dialog>【修改头像】</time_dialog>
 */
public class UserCenterUpdateDialog extends Dialog {
    public UserCenterUpdateDialog(Context context) {
        super(context, R.style.MyDialog);
        setContentView(R.layout.activity_about_user_photo_pop);
    }
}
