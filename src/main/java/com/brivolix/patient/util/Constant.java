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

	private static String basePath;

	/**
	 * 接口地址，取自assets/settings.properties的base_path
	 */
	public static synchronized String getBasePath() {
		if (basePath == null) {
			try {
				InputStream in = ZYBApplication.getContext().getAssets().open("settings.properties");
				Properties p = new Properties();
				p.load(in);
				in.close();
				basePath = p.getProperty("base_path");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return basePath;
	}
}
