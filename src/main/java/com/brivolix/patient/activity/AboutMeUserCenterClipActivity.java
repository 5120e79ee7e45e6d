/*
 * Crop screen for the avatar. It loads the image named by the "path" extra, sized from the screen
 * width, and lets the user frame it in ClipImageLayout. It then writes the crop as a new JPEG
 * under USER_PIC_PATH and returns that file's path as the "path" result. If the file is missing or
 * the bitmap fails to decode, the screen opens with no button listeners.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.brivolix.patient.R;
import com.brivolix.patient.util.AboutImageTools;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.view.clip.ClipImageLayout;

import java.io.File;

public class AboutMeUserCenterClipActivity extends BaseActivity implements
		View.OnClickListener {

	private ClipImageLayout mClipImageLayout;

	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_usercenter_clipimage);

		path = getIntent().getStringExtra("path");

		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return;
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Bitmap bitmap = AboutImageTools.convertToBitmap(path, dm.widthPixels,
				dm.widthPixels);
		if (bitmap != null) {
			mClipImageLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
			mClipImageLayout.setBitmap(bitmap);

			findViewById(R.id.id_action_clip).setOnClickListener(this);
			findViewById(R.id.id_action_cancle).setOnClickListener(this);

		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.id_action_cancle) {
			goCancle();
		} else if (id == R.id.id_action_clip) {
			goClipBitmap();
		}
	}

	private void goCancle() {
		super.onBackPressed();
	}

	private void goClipBitmap() {
		// Clipping and saving run off the UI thread. setResult comes before finish, so the
		// caller's IMAGE_COMPLETE case receives the path.
		new Thread(new Runnable() {
			public void run() {

				Bitmap bitmap = mClipImageLayout.clip();

				// A timestamped name keeps each crop from overwriting earlier ones.
				String path = Constant.USER_PIC_PATH + System.currentTimeMillis() + ".jpg";
				
				AboutImageTools.savePhotoToSDCard(bitmap, path);

				// Recycled only after saving, because the caller reads the saved file, not this
				// bitmap.
				if (bitmap != null) {
					bitmap.recycle();
				}

				Intent it = new Intent();
				it.putExtra("path", path);
				setResult(RESULT_OK, it);
				finish();
			}
		}).start();
	}

}
