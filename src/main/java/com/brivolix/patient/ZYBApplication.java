/*
 * Keeps process-wide state for the app: the application context, set in onCreate and used by the
 * static toast helpers, and a synchronized list of open activities that screens add to and remove
 * from. getCurrentActivity scans that list newest-first. On first run it creates the database
 * through DbService when zyb.db is missing, then stores the device's Android ID in
 * Constant.DEVICE_CODE.
 */
package com.brivolix.patient;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.widget.Toast;

import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.Constant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口：保存全局context与打开的activity列表（最新的在最后），首次运行时拷贝数据库
 */
public class ZYBApplication extends Application {

	private static Context context;
	/**
	 * Kept in the order activities were added, so the last element is the newest; it is read and
	 * written only inside synchronized static methods.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		File db = getDatabasePath("zyb.db");
		// The database is created only when zyb.db does not exist yet, so an existing database is
		// left alone; the parent directory is made first so the file has a folder to go into.
		if (!db.exists()) {
			db.getParentFile().mkdirs();
			try {
				DbService.getInstance().createDataBase();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Constant.DEVICE_CODE = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static Context getContext() {
		return context;
	}

	public static synchronized void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static Activity getCurrentActivity() {
		return getCurrentActivity(null);
	}

	/**
	 * 最新打开且未在结束中的activity（type不为null时只找该类的），没有时为null
	 */
	public static synchronized Activity getCurrentActivity(Class<?> type) {
		// Walks from the end so the newest match wins, and skips activities that are finishing;
		// e.g. with [A, B finishing] the result is A.
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity a = activities.get(i);
			if (!a.isFinishing() && (type == null || type.isInstance(a)))
				return a;
		}
		return null;
	}

	public static void showToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
