/*
 * Runs numbered network tasks on a shared thread pool and hands each result back on the main
 * thread. createTask first uses asker to pick the screen to notify from the task id. doTask then
 * maps the same id to a DataService call off the UI thread, and the result is posted to that
 * screen's refresh(taskId, result). An id with no case in doTask yields a null result, and one
 * with no case in asker falls back to the front activity. putSession adds the device code and
 * token for requests made outside an activity.
 */
package com.brivolix.patient.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.brivolix.patient.IBaseCallBack;
import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.activity.AboutMeClassActivity;
import com.brivolix.patient.activity.AboutMeUserCenterActivity;
import com.brivolix.patient.activity.ClassAddByQrCodeActivity;
import com.brivolix.patient.activity.ClassSelectActivity;
import com.brivolix.patient.activity.ClassTimeLineActivity;
import com.brivolix.patient.activity.ClassTimeSettingActivity;
import com.brivolix.patient.activity.DoctorAddActivity;
import com.brivolix.patient.activity.DoctorPayDetailsActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.PayActivity;
import com.brivolix.patient.activity.SettingFeedBackActivity;
import com.brivolix.patient.activity.UserForUpdateInfoActivity;
import com.brivolix.patient.activity.UserLoginActivity;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.util.Constant;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程执行任务，结果在UI线程交给发起任务的activity的refresh(taskId, result)
 */
public class MainService {

	/**
	 * A cached pool reuses idle threads and creates new ones as needed, so tasks run in parallel
	 * with no fixed limit.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Bound to the main looper so refresh always runs on the UI thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void createTask(final Task task) {
		// The target is resolved on the calling thread before the work starts, so a later change
		// of front activity does not redirect the result. The cast requires the found activity to
		// implement IBaseCallBack.
		final IBaseCallBack activity = (IBaseCallBack) asker(task.getTaskId());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doTask(task);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null target drops the result silently.
						if (activity != null)
							activity.refresh(task.getTaskId(), result);
					}
				});
			}
		});
	}

	/**
	 * 发起任务的activity：任务ID区分发起的界面（如16为首页，32为课程时间线），取该界面最新打开且未在结束中的一个，
	 * 它不在最前面时也一样（如在广播里发起）；两个界面共用的任务ID取最前面的activity
	 */
	private static Activity asker(int taskId) {
		Class<?> screen;
		switch (taskId) {
		case 1:
			screen = ClassSelectActivity.class;
			break;
		case 2:
			screen = ClassTimeSettingActivity.class;
			break;
		case 4:
		case 18:
		case 19:
			screen = AboutMeClassActivity.class;
			break;
		case 9:
		case 10:
			screen = UserLoginActivity.class;
			break;
		case 12:
			screen = UserForUpdateInfoActivity.class;
			break;
		case 13:
		case 15:
		case 17:
			screen = AboutMeUserCenterActivity.class;
			break;
		case 14:
			screen = SettingFeedBackActivity.class;
			break;
		case 16:
			screen = MainActivity.class;
			break;
		case 24:
			screen = DoctorAddActivity.class;
			break;
		case 25:
		case 28:
			screen = PayActivity.class;
			break;
		case 29:
		case 31:
			screen = DoctorPayDetailsActivity.class;
			break;
		case 30:
		case 32:
			screen = ClassTimeLineActivity.class;
			break;
		case 33:
			screen = ClassAddByQrCodeActivity.class;
			break;
		// Ids with no screen here, such as 0 and 8, go to whatever activity is in front.
		default:
			return ZYBApplication.getCurrentActivity();
		}
		return ZYBApplication.getCurrentActivity(screen);
	}

	/**
	 * 不经activity发起的请求的公共参数：设备号和已登录用户的token（同BaseActivity.getData），返回该用户，未登录时为null
	 */
	public static UserDto putSession(Map<String, String> map) {
		map.put("device_code", Constant.DEVICE_CODE);
		// The logged-in user is found through the "uid" config item; with none saved, the lookup
		// gives null and no token is added.
		UserDto user = DbService.getInstance().selectOneUserDto(DbService.getInstance().getConfigItem("uid"));
		if (user != null)
			map.put("token", user.token);
		return user;
	}

	/**
	 * Each id maps to one DataService call, and some ids share a call: for example, 16 and 32 both
	 * load the lesson list and differ only in the screen asker chooses.
	 */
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
