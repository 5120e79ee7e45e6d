/*
 * Builds Universal Image Loader settings: the default global configuration, and per-use display
 * options that differ only in the placeholder drawable.
 */
package com.brivolix.patient.util;

import android.content.Context;

import com.brivolix.patient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 图片加载配置
 */
public class Options {

	/**
	 * Must run once before any displayImage call; AboutMeFragment checks isInited first.
	 */
	public static void initImageLoaderConfiguration(ImageLoader imageLoader, Context context) {
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	/** 占位图、空地址与失败时都显示resId */
	private static DisplayImageOptions build(int resId) {
		// Caching in memory and on disk means a repeated url, such as the same avatar, is not
		// downloaded again.
		return new DisplayImageOptions.Builder().showImageOnLoading(resId).showImageForEmptyUri(resId)
				.showImageOnFail(resId).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** 用户头像 */
	public static DisplayImageOptions getUserPicOptions() {
		return build(R.drawable.headerimg);
	}

	/** 列表图片（课程、医生） */
	public static DisplayImageOptions getListOptions() {
		// Uses the same drawable as getClassIconOptions.
		return build(R.drawable.default_class_icon);
	}

	/** 课程图标 */
	public static DisplayImageOptions getClassIconOptions() {
		return build(R.drawable.default_class_icon);
	}

	/** 二维码 */
	public static DisplayImageOptions getQrCodeOptions() {
		return build(R.drawable.default_qr_code);
	}
}
