/*
 * Decides where the app goes after start-up. onCreate first checks the installed version against
 * the stored "minVersion" and, if it is too old, shows a blocking dialog instead of continuing.
 * Otherwise initAppData runs on a background thread. A logged-out user (uid "0") waits out the
 * splash time and goes to the guide or login screen. A logged-in user fires an init-data request,
 * logs in to the chat server and goes to the main screen, or to login if the chat credentials are
 * missing; every destination finishes this activity.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.brivolix.patient.IBaseCallBack;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.easemob.task.AsyncGetChatListTask;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.task.AsyncGetInitDataTask;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.LogUtil;
import com.brivolix.patient.view.CommonDialog;

public class LoadingActivity extends BaseActivity implements IBaseCallBack {

	/**
	 * Minimum splash time in milliseconds; each path sleeps only the remainder. For example, if
	 * 400 ms were spent on DB reads, the thread sleeps 2600 ms.
	 */
	private final long loadingTime = 3000L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		if(checkOutVersion()) {
			initAppData();
		}
	}

	/**
	 * 检验版本
	 */
	private boolean checkOutVersion() {
		boolean checkSuccess = true;
		String versionName = AppUtils.getVerName(Constant.PACKAGE, mContext);
		String onlineMinVersion = DbService.getInstance().getConfigItem("minVersion");
		// Blocks only when a minimum version is stored and the installed version does not pass
		// isAppNewVersion against it; an empty stored value lets any version through.
		if(!TextUtils.isEmpty(onlineMinVersion) && !AppUtils.isAppNewVersion(versionName, onlineMinVersion)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setDialogContent("抱歉，当前APP版本过低，请先升级版本后使用");
			dialog.setOkBtnContent("前去升级");
			dialog.setCancleBtnContent("退出");
			dialog.setOkClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonDialog dialog = (CommonDialog) v.getTag();
					dialog.dismiss();
					Intent it = new Intent(LoadingActivity.this, WebViewActivity.class);
					it.putExtra("title", "医小护");
					it.putExtra("url", "http://www.clinic.example");
					it.putExtra("noSetTitleContent", true);
					startActivity(it);
					finish();
				}
			});
			dialog.setCancleClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonDialog dialog = (CommonDialog) v.getTag();
					dialog.dismiss();
					finish();
				}
			});
			// The dialog cannot be cancelled, so the user must choose upgrade or exit; both
			// choices finish this screen.
			dialog.setCancelable(false);
			dialog.show();
			checkSuccess = false;
		}
		return checkSuccess;
	}

	/**
	 * 初始化app数据
	 */
	private void initAppData() {
		// A plain thread keeps the DB reads and sleeps off the main thread; the go methods start
		// activities from this thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				long startTime = System.currentTimeMillis();
				String uid = DbService.getInstance().getConfigItem("uid");
				if ("0".equals(uid)) {// 没有登录
					// 3秒钟之后更新界面
					long usedTime = System.currentTimeMillis() - startTime;
					if (loadingTime - usedTime > 0) {
						try {
							Thread.sleep(loadingTime - usedTime);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					String isFirst = DbService.getInstance().getConfigItem("isFirst");
					// isFirst "0" sends the user to the guide; any other value, including a
					// missing one, goes to login.
					if ("0".equals(isFirst)) {
						goGuide();
					} else {
						goLogin();
					}
				} else {
					// The init-data request is fired without waiting for it. Its result only
					// updates the stored minVersion (adding the config row if it is absent) and
					// the app info, which the version check reads on the next start.
					new AsyncGetInitDataTask(new AsyncGetInitDataTask.InitDataTaskCallBack() {

						@Override
						public void onSuccess(UserDto dto) {
							if (dto != null) {
								if ("1".equals(dto.result) && !TextUtils.isEmpty(dto.uid)) {
									String onlineMinVersion = DbService.getInstance().getConfigItem("minVersion");
									if(TextUtils.isEmpty(onlineMinVersion)) {
										DbService.getInstance().addConfigItem("minVersion", dto.versions);
									} else {
										DbService.getInstance().modifyConfigItem("minVersion", dto.versions);
									}
									DbService.getInstance().updateAppInfo(dto);
								}
							} else {
								showToast(R.string.http_no_net_tip);
							}
						}

						@Override
						public void onFailure(String errorId) {

						}
					}).execute();
					// Chat login is started without waiting for it: the main screen opens after
					// the splash delay whether or not login succeeds, and the chat list is fetched
					// only from the success callback.
					final UserDto user = getCurrentUser();
					// 必须要有用户名和密码
					if (!TextUtils.isEmpty(user.hxName) && !TextUtils.isEmpty(user.hxPwd)) {
						EMChatManager.getInstance().login(user.hxName, user.hxPwd, new EMCallBack() {

							@Override
							public void onSuccess() {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										new AsyncGetChatListTask().execute();
										LogUtil.e(user.hxName + "登陆聊天服务器成功！");
									}
								});
							}

							@Override
							public void onProgress(int progress, String status) {

							}

							@Override
							public void onError(int code, String message) {

							}
						});
						// 3秒钟之后更新界面
						long usedTime = System.currentTimeMillis() - startTime;
						if (loadingTime - usedTime > 0) {
							try {
								Thread.sleep(loadingTime - usedTime);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						goMian();
					} else {
						goLogin();
					}
				}
			}
		}).start();
	}


	private void goMian() {
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
		finish();
	}

	private void goLogin() {
		Intent it = new Intent(this, UserLoginActivity.class);
		it.putExtra("source", "0");
		startActivity(it);
		finish();
	}

	private void goGuide() {
		Intent it = new Intent(this, GuideActivity.class);
		it.putExtra("source", "0");
		startActivity(it);
		finish();
	}

}
