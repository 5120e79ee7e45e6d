/*
 * Lets the user photograph a QR code and acts on what it encodes. takePhoto gives the camera a
 * file path to write to. onActivityResult loads that file through AboutImageTools, decodes it with
 * ZXing and posts the text to main/scan_qrcode as request 33. refresh branches on the reply: user
 * type "3" fetches a lesson pack (request 0) and opens ClassSelectActivity, type "1" fetches the
 * worker (request 8) and opens DoctorAddActivity. Each of these successes finishes this screen.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.util.AboutImageTools;
import com.brivolix.patient.util.Constant;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 扫一扫: 拍摄二维码照片, 识别后添加课程或医生
 */
public class ClassAddByQrCodeActivity extends BaseActivity {

	/**
	 * Request code that ties the camera result back to takePhoto.
	 */
	private static final int PHOTOTAKE = 1;

	/**
	 * Set before the camera starts and read in onActivityResult, because with EXTRA_OUTPUT the
	 * camera saves the picture to this file instead of returning it in the Intent.
	 */
	private String photoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_add_by_qrcode);
		((TextView) findViewById(R.id.head_layout_tv)).setText("扫一扫");
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void takePhoto() {
		new File(Constant.USER_PIC_PATH).mkdirs();
		// A millisecond timestamp in the name gives each shot its own file.
		photoPath = Constant.USER_PIC_PATH + System.currentTimeMillis() + ".png";
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		it.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		startActivityForResult(it, PHOTOTAKE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture, or any resultCode other than RESULT_OK, is ignored without a
		// message.
		if (requestCode == PHOTOTAKE && resultCode == RESULT_OK) {
			String text = decodeQrCode(AboutImageTools.convertToBitmap(photoPath, 1024, 1024));
			if (TextUtils.isEmpty(text)) {
				showToast("未识别到二维码");
			} else {
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "main/scan_qrcode");
				map.put("qrcode", text);
				// Request code 33 routes the reply to the first case in refresh.
				getData(map, 33, 1);
			}
		}
	}

	/** 识别图片中的二维码, 没有时返回null */
	private String decodeQrCode(Bitmap bmp) {
		try {
			// Copies the ARGB pixels into ZXing's luminance source, binarizes them with
			// HybridBinarizer and asks for the more thorough search through TRY_HARDER. A null
			// bitmap, or a picture where ZXing finds no code and throws, ends in the catch and
			// yields null.
			int w = bmp.getWidth(), h = bmp.getHeight();
			int[] pixels = new int[w * h];
			bmp.getPixels(pixels, 0, w, 0, 0, w, h);
			BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
			return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void refresh(Object... param) {
		try {
			// param[0] is the request code given to getData and param[1] the parsed reply; a null
			// reply is shown as the no-network tip.
			int operType = (Integer) param[0];
			Object obj = param[1];
			closeDialog();
			if (obj == null) {
				showToast(R.string.http_no_net_tip);
				return;
			}
			switch (operType) {
			case 33:
				UserDto dto = (UserDto) obj;
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				// Needs result "1". userType then picks the follow-up: "3" sends uid as
				// lesson_packs_id, "1" sends it as worker_id; any other combination shows the
				// server's message.
				if ("1".equals(dto.result) && "3".equals(dto.userType)) {
					map.put("s", "lesson/get_lesson_packs");
					map.put("lesson_packs_id", dto.uid);
					getData(map, 0, 1);
				} else if ("1".equals(dto.result) && "1".equals(dto.userType)) {
					map.put("s", "Chat/find_workers");
					map.put("worker_id", dto.uid);
					getData(map, 8, 1);
				} else {
					showToast(dto.message);
				}
				break;
			case 0:
				// Only the first element's result and message are checked; the whole list is
				// passed to ClassSelectActivity as a Serializable extra.
				List<LessonDto> list = (ArrayList<LessonDto>) obj;
				if ("1".equals(list.get(0).result)) {
					Intent it = new Intent(mContext, ClassSelectActivity.class);
					it.putExtra("list", (Serializable) list);
					startActivity(it);
					finish();
				} else {
					showToast(list.get(0).message);
				}
				break;
			case 8:
				List<WorkUserInfoDto> workers = (List<WorkUserInfoDto>) obj;
				// An empty worker list, or a failure whose errcode is not 40001, leaves the screen
				// as it is without any message.
				if (workers.size() > 0) {
					if ("1".equals(workers.get(0).result)) {
						Intent it = new Intent(mContext, DoctorAddActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("DoctorDetails", workers.get(0));
						it.putExtras(bundle);
						startActivity(it);
						finish();
					} else if ("40001".equals(workers.get(0).errcode)) {
						showToast(workers.get(0).message);
					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
