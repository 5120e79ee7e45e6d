package com.brivolix.patient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.fragment.HomeFragment;
import com.brivolix.patient.fragment.ServiceFragment;
import com.brivolix.patient.service.DbService;

/**
 * 主界面: 首页和服务两个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private HomeFragment homeFragment;
	private ServiceFragment serviceFragment;
	private TextView homeTab, serviceTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (checkConflict(getIntent())) {
			return;
		}
		setContentView(R.layout.activity_main);
		homeTab = (TextView) findViewById(R.id.btn_home);
		serviceTab = (TextView) findViewById(R.id.btn_service);
		homeTab.setOnClickListener(this);
		serviceTab.setOnClickListener(this);
		FragmentManager fm = getSupportFragmentManager();
		homeFragment = (HomeFragment) fm.findFragmentByTag("home");
		serviceFragment = (ServiceFragment) fm.findFragmentByTag("service");
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			serviceFragment = new ServiceFragment();
			fm.beginTransaction().add(R.id.fragment_container, homeFragment, "home")
					.add(R.id.fragment_container, serviceFragment, "service").commit();
		}
		showTab(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkConflict(intent);
	}

	/**
	 * token失效: 清除登录信息和聊天数据, 回到登录页
	 */
	private boolean checkConflict(Intent intent) {
		if (!intent.getBooleanExtra("conflict", false)) {
			return false;
		}
		int uid = Integer.parseInt(DbService.getInstance().getConfigItem("uid"));
		DbService.getInstance().modifyConfigItem("uid", "0");
		DbService.getInstance().deleteUserDtoById(uid);
		DbService.getInstance().deleteAllChatInfo();
		DbService.getInstance().deleteAllChatRead();
		Intent it = new Intent(this, UserLoginActivity.class);
		it.putExtra("source", "0");
		startActivity(it);
		finish();
		return true;
	}

	/** 显示一个标签的Fragment, 隐藏另一个 */
	private void showTab(boolean home) {
		if (home) {
			getSupportFragmentManager().beginTransaction().show(homeFragment).hide(serviceFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().show(serviceFragment).hide(homeFragment).commit();
		}
		homeTab.setTextColor(Color.parseColor(home ? "#3a8ee6" : "#999999"));
		serviceTab.setTextColor(Color.parseColor(home ? "#999999" : "#3a8ee6"));
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId() == R.id.btn_home);
	}

	@Override
	public void refresh(Object... param) {
		int operType = (Integer) param[0];
		Object obj = param[1];
		closeDialog();
		if (operType == 16) {
			LessonDto dto = (LessonDto) obj;
			if (dto == null) {
				showToast(R.string.http_no_net_tip);
			} else if ("1".equals(dto.result)) {
				homeFragment.refreshHomeData(dto);
			} else {
				showToast(dto.message);
			}
		}
	}
}
