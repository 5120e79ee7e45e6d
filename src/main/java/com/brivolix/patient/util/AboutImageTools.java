/*
 * Decodes image files at a reduced size and writes bitmaps back to disk as JPEG.
 */
package com.brivolix.patient.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像图片的读取与保存
 */
public class AboutImageTools {

	/**
	 * 读取图片，按不小于w*h的比例缩小
	 */
	public static Bitmap convertToBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least w and h: a 4000x3000 file with
		// w=h=500 stops at 4, giving 1000x750.
		while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 以JPEG保存图片，目录不存在时创建
	 */
	public static void savePhotoToSDCard(Bitmap bitmap, String path) {
		try {
			File file = new File(path);
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			// Write errors are only logged; the caller gets no signal.
			e.printStackTrace();
		}
	}
}
