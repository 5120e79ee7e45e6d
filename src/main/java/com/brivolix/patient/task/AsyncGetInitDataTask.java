/*
 * Fetches the logged-in user's app info on a new thread and reports back on the main thread. When
 * no user is logged in, no request is made and onFailure("0") is posted instead.
 */
package com.brivolix.patient.task;

import android.os.Handler;
import android.os.Looper;

import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DataService;
import com.brivolix.patient.service.MainService;
import com.brivolix.patient.service.Task;

import java.util.LinkedHashMap;

/**
 * 后台获取登录用户的app信息，结果在UI线程回调
 */
public class AsyncGetInitDataTask {

	public interface InitDataTaskCallBack {
		/** dto为null表示没有回复 */
		void onSuccess(UserDto dto);

		void onFailure(String errorId);
	}

	private final InitDataTaskCallBack callBack;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncGetInitDataTask(InitDataTaskCallBack callBack) {
		this.callBack = callBack;
	}

	public void execute() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				// LinkedHashMap keeps "s" first, ahead of the session keys that putSession adds.
				map.put("s", "account/get_appinfo");
				// putSession returns the user it found, so null here means nobody is logged in.
				if (MainService.putSession(map) == null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure("0");
						}
					});
					return;
				}
				// Called directly rather than through MainService, so task id 0 does not pick a
				// screen here.
				final UserDto dto = DataService.getAPPInfo(new Task(0, map));
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onSuccess(dto);
					}
				});
			}
		}).start();
	}
}
