/*
 * Holds app-wide constants and reads key/value settings from assets/settings.properties, loading
 * the file once on the first request.
 */
package com.brivolix.patient.util;

import android.os.Environment;

import com.brivolix.patient.ZYBApplication;

import java.io.InputStream;
import java.util.Properties;

/**
 * 全局常量
 */
public class Constant {

	public static final String PACKAGE = "com.brivolix.patient";

	/** 设备号，ZYBApplication启动时设置 */
	public static String DEVICE_CODE;

	/** 头像图片存储目录 */
	public static final String USER_PIC_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + PACKAGE + "/userpic/";

	/**
	 * Loaded lazily and kept as the same object once created.
	 */
	private static Properties settings;

	/**
	 * assets/settings.properties中的设置
	 */
	public static synchronized String getSetting(String key) {
		// synchronized makes the first load happen once even with concurrent callers. If loading
		// fails, the empty Properties is kept, so every later lookup returns null without
		// retrying.
		if (settings == null) {
			settings = new Properties();
			try {
				InputStream in = ZYBApplication.getContext().getAssets().open("settings.properties");
				settings.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return settings.getProperty(key);
	}

	/**
	 * 接口地址，设置base_path
	 */
	public static String getBasePath() {
		return getSetting("base_path");
	}
}
