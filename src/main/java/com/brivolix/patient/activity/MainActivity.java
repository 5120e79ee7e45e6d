/*
 * Hosts the three tab fragments in one container and switches tabs by hiding and showing them
 * instead of replacing them, so each fragment keeps its state. onCreate and onNewIntent both pass
 * their intent to checkConflict, which on a "conflict" extra wipes the login and chat data and
 * goes to the login screen. refresh handles only request 16, passing a successful LessonDto to the
 * home fragment.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.fragment.AboutMeFragment;
import com.brivolix.patient.fragment.HomeFragment;
import com.brivolix.patient.fragment.ServiceFragment;
import com.brivolix.patient.service.DbService;

/**
 * 主界面: 首页、服务和我的三个标签
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private HomeFragment homeFragment;
	private ServiceFragment serviceFragment;
	private AboutMeFragment aboutMeFragment;
	private TextView homeTab, serviceTab, aboutMeTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a conflict the activity has already been finished, so setup stops before the layout
		// and fragments are created.
		if (checkConflict(getIntent())) {
			return;
		}
		setContentView(R.layout.activity_main);
		homeTab = (TextView) findViewById(R.id.btn_home);
		serviceTab = (TextView) findViewById(R.id.btn_service);
		aboutMeTab = (TextView) findViewById(R.id.btn_setting);
		homeTab.setOnClickListener(this);
		serviceTab.setOnClickListener(this);
		aboutMeTab.setOnClickListener(this);
		FragmentManager fm = getSupportFragmentManager();
		// After re-creation the fragment manager restores the fragments under their tags, so they
		// are looked up before any new ones are made. All three are added in one transaction,
		// which is why checking home alone decides whether to create them.
		homeFragment = (HomeFragment) fm.findFragmentByTag("home");
		serviceFragment = (ServiceFragment) fm.findFragmentByTag("service");
		aboutMeFragment = (AboutMeFragment) fm.findFragmentByTag("me");
		if (homeFragment == null) {
			homeFragment = new HomeFragment();
			serviceFragment = new ServiceFragment();
			aboutMeFragment = new AboutMeFragment();
			fm.beginTransaction().add(R.id.fragment_container, homeFragment, "home")
					.add(R.id.fragment_container, serviceFragment, "service")
					.add(R.id.fragment_container, aboutMeFragment, "me").commit();
		}
		showTab(R.id.btn_home);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Runs when the already running activity gets a new intent, e.g. DemoHelper's listener
		// starting it with conflict=true; the return value is not needed because nothing here has
		// to be skipped.
		checkConflict(intent);
	}

	/**
	 * token失效: 清除登录信息和聊天数据, 回到登录页
	 */
	private boolean checkConflict(Intent intent) {
		if (!intent.getBooleanExtra("conflict", false)) {
			return false;
		}
		// The stored uid is read before it is reset to "0", because deleteUserDtoById needs the
		// old value.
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

	/** 显示所点标签的Fragment, 隐藏其余的 */
	private void showTab(int tabId) {
		Fragment[] fragments = {homeFragment, serviceFragment, aboutMeFragment};
		TextView[] tabs = {homeTab, serviceTab, aboutMeTab};
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.length; i++) {
			// The tab whose view id matches is shown and coloured #3a8ee6, and the others are
			// hidden and shown in grey; an id that matches no tab hides all three.
			boolean selected = tabs[i].getId() == tabId;
			if (selected) {
				ft.show(fragments[i]);
			} else {
				ft.hide(fragments[i]);
			}
			tabs[i].setTextColor(Color.parseColor(selected ? "#3a8ee6" : "#999999"));
		}
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		showTab(v.getId());
	}

	@Override
	public void refresh(Object... param) {
		int operType = (Integer) param[0];
		Object obj = param[1];
		closeDialog();
		// A null dto is treated as no network, result "1" refreshes the home fragment, and any
		// other result shows the server's message.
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
