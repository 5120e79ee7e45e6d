/*
 * Shows a drop-down menu anchored to a view with three entries, each of which closes the menu and
 * starts an activity. The constructor builds the PopupWindow once from the inflated menu layout.
 * showScanCodePanel displays it, and onClick routes the tapped entry by view id. Two entries open
 * the same input screen and differ only in the "source" extra they pass.
 */
package com.brivolix.patient.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivolix.patient.R;
import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.ClassAddByQrCodeActivity;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.DisplayUtil;

/**
 * <p>
 * 主页右上角+按钮点击后出现的pop pop view_home_right_pop
 */
public class HomeRightPopup implements View.OnClickListener, PopupWindow.OnDismissListener {


    private LayoutInflater mInflater = null;
    private PopupWindow mPopupWindow = null;
    private Activity mActivity;

    public HomeRightPopup(Activity activity) {
        mActivity = activity;
        mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initScanCodePanel();
    }


    /**
     * 初始化扫码下拉菜单
     */
    private void initScanCodePanel() {
        View scanCodePannel = mInflater.inflate(R.layout.view_home_right_pop, null);
        scanCodePannel.findViewById(R.id.scan_code).setOnClickListener(this);
        scanCodePannel.findViewById(R.id.add_class).setOnClickListener(this);
        scanCodePannel.findViewById(R.id.add_friend).setOnClickListener(this);
        // Width wraps the menu while height is fixed at 195 dp in pixels; the final true makes the
        // window focusable while shown.
        mPopupWindow = new PopupWindow(scanCodePannel, LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(ZYBApplication.getContext(), 195), true);
        // A non-null background is what lets PopupWindow dismiss on outside touches and the back
        // key, even though this drawable draws nothing.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
    }


    /**
     * 显示下拉菜单
     */
    public void showScanCodePanel(View view) {
        // Offsets are pixels: at a scaled density of 2.0 the menu sits 160 px left of the anchor's
        // left edge, and -10 raises it 10 px over the anchor's bottom.
        mPopupWindow.showAsDropDown(view, -(int) (80 * AppUtils.getScaledDensity(mActivity)), -10);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_code:
                mPopupWindow.dismiss();
                Intent intent = new Intent(mActivity, ClassAddByQrCodeActivity.class);
                mActivity.startActivity(intent);
                break;
            case R.id.add_class:
                mPopupWindow.dismiss();
                Intent intents = new Intent(mActivity, ClassAddByInputActivity.class);
                intents.putExtra("source", "0");
                mActivity.startActivity(intents);
                break;
            case R.id.add_friend:
                mPopupWindow.dismiss();
                Intent i = new Intent(mActivity, ClassAddByInputActivity.class);
                i.putExtra("source", "5");
                mActivity.startActivity(i);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // Clears the window reference once it closes, whether by a menu tap, an outside touch or
        // the back key.
        mPopupWindow = null;
    }
}
