/*
 * Settings screen whose four rows lead to about, feedback, the user's QR code and logout,
 * dispatched by view id in onClick. Logout asks for confirmation, then clears the stored user and
 * opens the login screen in a fresh task.
 */
package com.brivolix.patient.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.AppUtils;

/**
 * 
 * @描述 设置主界面
 */
public class AboutMeSettingActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me_setting);
		((TextView) findViewById(R.id.head_layout_tv)).setText("设置");
		findViewById(R.id.setting_layout1).setOnClickListener(this);
		findViewById(R.id.setting_layout2).setOnClickListener(this);
		findViewById(R.id.setting_layout3).setOnClickListener(this);
		findViewById(R.id.setting_layout4).setOnClickListener(this);
		
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
	public void onClick(View view) {
		if (view.getId() == R.id.setting_layout1) {//关于我们
			goMyAbout();
		}else if(view.getId() == R.id.setting_layout2){//意见反馈
			goMyFeedBack();
		}else if(view.getId() == R.id.setting_layout3){//我的二维码
			goQrCode();
		}else if(view.getId() == R.id.setting_layout4){//退出当前帐号
			loginOut();
		}
	}
	/**
	 * 关于我们
	 */
	private void goMyAbout() {
		Intent it = new Intent(mContext, SettingAboutActivity.class);
		startActivity(it);
	}
	/**
	 * 意见反馈
	 */
	private void goMyFeedBack() {
		Intent it = new Intent(mContext, SettingFeedBackActivity.class);
		startActivity(it);
	}
	/**
	 * 我的二维码
	 */
	private void goQrCode() {
		Intent it = new Intent(mContext, SettingQRCodeActivity.class);
		startActivity(it);
	}
	/**
	 * 退出当前账号
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loginOut() {
		AppUtils.showNoTitleDialog(this, "您确定要退出当前账号吗?", new View.OnClickListener() {
			public void onClick(View v) {
				// A stored uid is parsed, its user row deleted and the uid reset to "0"; a
				// non-numeric value makes parseInt throw before anything is removed.
				if(!TextUtils.isEmpty(DbService.getInstance().getConfigItem("uid"))){//如果不为空
					int uid =Integer.parseInt(DbService.getInstance().getConfigItem("uid"));
					//删除userdto表
					DbService.getInstance().deleteUserDtoById(uid);
					//记录UID
					DbService.getInstance().modifyConfigItem("uid", "0");
				}
				Intent it = new Intent(AboutMeSettingActivity.this,UserLoginActivity.class);
				it.putExtra("source", "2");
				// CLEAR_TASK with NEW_TASK empties the back stack so Back cannot return to earlier
				// screens; this flag needs API 11, hence the TargetApi annotation on loginOut.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(it);
				noAnimationFinish();
				showToast("注销成功");
			}
		}, new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
}
