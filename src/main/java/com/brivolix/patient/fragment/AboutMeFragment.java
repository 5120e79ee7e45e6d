/*
 * Shows the signed-in user's avatar and nickname on the "me" tab, and opens one of four screens
 * when a row is tapped. The host must be MainActivity, whose getCurrentUser supplies the data.
 * onCreateView fills the views and registers a receiver on that activity, and onDestroy
 * unregisters it. A CHANGE_USERINFO broadcast reloads the saved user, while CHANGE_USERPIC shows a
 * local image file straight away.
 */
package com.brivolix.patient.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.activity.AboutMeClassActivity;
import com.brivolix.patient.activity.AboutMeNotificationActivity;
import com.brivolix.patient.activity.AboutMeSettingActivity;
import com.brivolix.patient.activity.AboutMeUserCenterActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Options;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * "我的"标签: 头像和昵称, 以及个人资料、我的课程、我的提醒和设置的入口
 */
public class AboutMeFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Action sent when the profile text changes; the receiver rereads the user through showUser.
	 */
	public static final String CHANGE_USERINFO = "com.change.userinfo.for.aboutme";
	/**
	 * Action whose "userPic" extra holds a local file path to show in place of the loaded avatar.
	 */
	public static final String CHANGE_USERPIC = "com.change.userPic.for.aboutme";
	private MainActivity act;
	private ImageView userImg;
	private TextView userNameTv;
	private BroadcastReceiver aboutMeReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails unless the fragment is hosted by MainActivity; showUser and the receiver
		// both rely on this reference.
		act = (MainActivity) getActivity();
		// ImageLoader is a process-wide singleton, so it is configured only on first use.
		if (!ImageLoader.getInstance().isInited()) {
			Options.initImageLoaderConfiguration(ImageLoader.getInstance(), act);
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_me, null);
		userImg = (ImageView) view.findViewById(R.id.setting_layout1_img);
		userNameTv = (TextView) view.findViewById(R.id.setting_layout1_tv);
		// All four rows share this fragment as listener, and onClick tells them apart by view id.
		for (int id : new int[] {R.id.setting_layout1, R.id.setting_layout2, R.id.setting_layout3, R.id.setting_layout4}) {
			view.findViewById(id).setOnClickListener(this);
		}
		showUser();
		// The receiver is registered against the activity, not the fragment, so onDestroy must
		// unregister it from the same activity.
		initRegisterReceiver();
		return view;
	}

	/** 从保存的用户信息显示头像和昵称 */
	private void showUser() {
		UserDto user = act.getCurrentUser();
		// With no saved user, the views keep their layout defaults.
		if (user != null) {
			userNameTv.setText(user.nickname);
			ImageLoader.getInstance().displayImage(user.userPic, userImg, Options.getUserPicOptions());
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		if (v.getId() == R.id.setting_layout1) {// 个人资料
			target = AboutMeUserCenterActivity.class;
		} else if (v.getId() == R.id.setting_layout2) {// 我的课程
			target = AboutMeClassActivity.class;
		} else if (v.getId() == R.id.setting_layout3) {// 我的提醒
			target = AboutMeNotificationActivity.class;
		} else {// 设置
			target = AboutMeSettingActivity.class;
		}
		startActivity(new Intent(act, target));
	}

	@Override
	public void onDestroy() {
		act.unregisterReceiver(aboutMeReceiver);
		super.onDestroy();
	}

	/**
	 * 个人资料页的广播: 用户信息改了就重新显示, 头像上传失败时显示本地图片
	 */
	private void initRegisterReceiver() {
		aboutMeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				if (CHANGE_USERINFO.equals(i.getAction())) {
					showUser();
				} else {
					// Every action reaching this branch is CHANGE_USERPIC, the only other action
					// in the filter; a file that cannot be decoded gives a null bitmap.
					userImg.setImageBitmap(AppUtils.getLoacalBitmap(i.getStringExtra("userPic")));
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(CHANGE_USERINFO);
		filter.addAction(CHANGE_USERPIC);
		act.registerReceiver(aboutMeReceiver, filter);
	}
}
