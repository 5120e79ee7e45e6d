/*
 * Common base for the app's activities. It registers each instance with ZYBApplication for its
 * lifetime, looks up the logged-in user in the local database, and queues network tasks through
 * MainService, whose results are handed to refresh. It also keeps one lazily created loading
 * dialog, routes back presses, sets the exit animation, and reports pause and resume to
 * MobclickAgent.
 */
package com.brivolix.patient.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.brivolix.patient.IBaseCallBack;
import com.brivolix.patient.R;
import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.service.MainService;
import com.brivolix.patient.service.Task;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.view.Loadingdialog;

import java.util.LinkedHashMap;

/**
 * 活动基类
 */
public abstract class BaseActivity extends FragmentActivity implements
        IBaseCallBack {

    /**
     * Holds the application context rather than the activity. It stays null until onCreate runs.
     */
    protected Context mContext;

    private Loadingdialog dialog;

    @Override
    @SuppressLint({"ShowToast", "InlinedApi"})
    protected void onCreate(Bundle savedInstanceState) {
        ZYBApplication.addActivity(this);
        super.onCreate(savedInstanceState);
        mContext = ZYBApplication.getContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZYBApplication.removeActivity(this);
    }

    /**
     * Reads the stored "uid" config item. "0" means no logged-in user and gives null; any other
     * value returns whatever selectOneUserDto finds.
     */
    public UserDto getCurrentUser() {
        String uid = DbService.getInstance().getConfigItem("uid");
        UserDto user = null;
        if (!"0".equals(uid)) {
            user = DbService.getInstance().selectOneUserDto(uid);
        }
        return user;
    }

    /**
     * 该方法是从网络获取相关数据使用
     *
     * @param map          - service接口的参数
     * @param TaskId       - 任务的ID
     * @param isShowDialog - 是否显示转盘 1-显示转盘 其他-不显示转盘
     */

    public void getData(LinkedHashMap map, int TaskId, int isShowDialog) {
        if (1 == isShowDialog) {
            showDialog();
        }
        // Every request gets the device code, and the token when a user is logged in. These keys
        // are added to the caller's own map.
        map.put("device_code", Constant.DEVICE_CODE);

        UserDto user = getCurrentUser();
        if (user != null) {
            map.put("token", user.token);
        }
        Log.e("devuser", "" + map.keySet());
        // The task ID travels with the request and comes back as param[0] in refresh.
        Task task = new Task(TaskId, map);
        MainService.createTask(task);
    }

    /**
     * 该方法是从网络获取相关数据使用
     *
     * @param map    - service接口的参数
     * @param TaskId - 任务的ID
     */

    public void getData(LinkedHashMap map, int TaskId) {
        // Same as the three-argument form, except the dialog is always shown.
        showDialog();
        map.put("device_code", Constant.DEVICE_CODE);
        UserDto user = getCurrentUser();
        if (user != null) {
            map.put("token", user.token);
        }
        Log.e("devuser", "" + map.keySet());
        Task task = new Task(TaskId, map);
        MainService.createTask(task);
    }

    /**
     * 回调方法
     *
     * @param param : param[0] - 任务的类型
     *              param[1] - 任务的回调对象
     */
    @Override
    public void refresh(Object... param) {
    }

    public void showToast(int resId) {
        ZYBApplication.showToast(resId);
    }

    public void showToast(String text) {
        ZYBApplication.showToast(text);
    }

    /**
     * Creates the dialog once and skips show when it is already showing.
     */
    public void showDialog() {
        if (dialog == null) {
            dialog = new Loadingdialog(this);
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected Loadingdialog getLoadingDialog() {
        if (dialog == null) {
            dialog = new Loadingdialog(this);
        }
        return dialog;
    }

    public void titleClickBack(View view) {
        super.onBackPressed();
    }

    public void onclickBack(View view) {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int KEYCODE, KeyEvent event) {
        // Routes the back key to onBackPressed. Every key returns false, so none is marked as
        // handled here.
        if (KEYCODE == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The main screen goes to the background instead of closing, and the login screen closes
        // without the exit animation.
        if (this instanceof MainActivity) {
            moveTaskToBack(false);
        } else if (this instanceof UserLoginActivity) {
            noAnimationFinish();
        } else {
            finish();
        }
    }

    @Override
    public void finish() {
        // Every finish slides out with the exit animation. noAnimationFinish skips it by calling
        // the parent finish directly.
        super.finish();
        overridePendingTransition(R.anim.noanim, R.anim.exit_leftttoight);
    }

    public void noAnimationFinish() {
        super.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed on pause and on resume, so a dialog left showing does not carry
        // over when the screen leaves or returns.
        closeDialog();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        closeDialog();
        MobclickAgent.onResume(this);
    }
}
