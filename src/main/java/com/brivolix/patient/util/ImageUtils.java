/*
 * Resolves a picked image Uri to a file path: file Uris give their path directly, and others are
 * looked up in the media store's DATA column.
 */
package com.brivolix.patient.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 图片工具
 */
public class ImageUtils {

	/**
	 * 选取图片的文件路径，取不到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
			return null;
		// No matching row gives null, and the cursor is closed either way.
		String path = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return path;
	}
}
