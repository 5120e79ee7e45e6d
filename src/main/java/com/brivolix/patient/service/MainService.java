package com.brivolix.patient.service;

import android.os.Handler;
import android.os.Looper;

import com.brivolix.patient.IBaseCallBack;
import com.brivolix.patient.ZYBApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行任务，结果在UI线程交给发起任务的activity的refresh(taskId, result)
 */
public class MainService {

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void createTask(final Task task) {
		final IBaseCallBack activity = (IBaseCallBack) ZYBApplication.getCurrentActivity();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doTask(task);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (activity != null)
							activity.refresh(task.getTaskId(), result);
					}
				});
			}
		});
	}

	private static Object doTask(Task task) {
		switch (task.getTaskId()) {
		case 0:
			return DataService.getLessonPacks(task);
		case 1:
		case 4:
			return DataService.addLessonForInput(task);
		case 2:
			return DataService.setClassNode(task);
		case 8:
			return DataService.getFriendById(task);
		case 9:
			return DataService.login(task);
		case 10:
			return DataService.getCode(task);
		case 12:
		case 13:
		case 15:
			return DataService.edit_userinfo(task);
		case 14:
			return DataService.sendFeedback(task);
		case 16:
		case 32:
			return DataService.getLessonList(task);
		case 17:
			return DataService.upLoadPicInfo(task);
		case 18:
			return DataService.getMyLessonList(task);
		case 19:
			return DataService.cancelLesson(task);
		case 24:
			return DataService.attentionAdd(task);
		case 25:
		case 31:
			return DataService.getOrderInfo(task);
		case 28:
			return DataService.getWXPayParam(task);
		case 29:
			return DataService.getDoctorDDetails(task);
		case 30:
			return DataService.getLessonStep(task);
		case 33:
			return DataService.getQrCodeInfo(task);
		default:
			return null;
		}
	}
}
