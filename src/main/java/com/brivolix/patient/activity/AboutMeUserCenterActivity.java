/*
 * Shows and edits the current user's profile (avatar, nickname, sex, phone and region), read from
 * the stored user that getCurrentUser returns. Each edit opens another activity. onActivityResult
 * then updates the views and, for avatar and sex, sends a request through getData. Its task ID (17
 * for the avatar, 13 for sex, 15 for region) comes back as param[0] in refresh, where a result of
 * "1" writes the change into the stored user through DbService. Region choices arrive instead
 * through a broadcast receiver that is registered in onCreate and unregistered in onDestroy. A new
 * avatar goes from the camera or album, through the clip activity, to the screen and then to the
 * upload.
 */
package com.brivolix.patient.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.CityDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Constant;
import com.brivolix.patient.util.ImageUtils;
import com.brivolix.patient.util.LogUtil;
import com.brivolix.patient.util.Options;

import java.io.File;
import java.util.LinkedHashMap;

public class AboutMeUserCenterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Each value
	 * must stay distinct, or one result would be taken for another.
	 */
	private final int PHOTOZOOM = 0;
	private final int PHOTOTAKE = 1;
	private final int IMAGE_COMPLETE = 2;
	private final int CROPREQCODE = 3;
	private final int UPDATE_NAME = 4;
	private final int UPDATE_SEX = 5;
	private final int UPDATE_CITY = 6;

	private ImageView userImg;
	private TextView userNameTv, userSexTv, userPhoneTv, userAddressTv;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	// 弹出pop工具:
	private PopupWindow pop;
	/**
	 * Content panel of the popup. It is animated in each time the popup opens, and every dismiss
	 * path clears its animation.
	 */
	private LinearLayout ll_popup;

	// 获取图片路径名:
	private String photoSaveName;

	/**
	 * Action the receiver in initRegisterReceiver listens for. The receiver reads the chosen area
	 * id from the "area" extra.
	 */
	public static final String COM_CHANGE_USER_CITY = "com.change.user.city";

	// 拿关于我的个人信息:
	private UserDto userInfo;

	// 选中修改:
	private String userSex, province, city, area;

	// 地址信息：
	private BroadcastReceiver myReceiver;

	// 上传头像的本地路径：
	private volatile String temppath = "";

	/**
	 * initViews must run before initUserInfo, because initUserInfo fills the views it finds.
	 * photoSaveName is restored first, so a camera result delivered to a recreated activity still
	 * finds its file name.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about_me_usercenter);

		initSaveData(savedInstanceState);

		initViews();

		initUserInfo();

		initRegisterReceiver();

		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	/**
	 * Restores the camera file name saved in onSaveInstanceState. Without it, a PHOTOTAKE result
	 * after recreation would build a path ending in "null".
	 */
	private void initSaveData(Bundle savedInstanceState) {
		if (savedInstanceState != null
				&& !TextUtils
						.isEmpty(savedInstanceState.getString("photoSaveName"))) {
			photoSaveName = savedInstanceState.getString("photoSaveName");
		}
	}

	private void initViews() {

		((TextView) findViewById(R.id.head_layout_tv)).setText("个人资料");

		userImg = (ImageView) findViewById(R.id.usercenter_layout1_img);
		userNameTv = (TextView) findViewById(R.id.usercenter_layout2_tv);
		userSexTv = (TextView) findViewById(R.id.usercenter_layout3_tv);
		userPhoneTv = (TextView) findViewById(R.id.usercenter_layout4_tv);
		userAddressTv = (TextView) findViewById(R.id.usercenter_layout6_tv);

		findViewById(R.id.usercenter_layout1).setOnClickListener(this);
		findViewById(R.id.usercenter_layout2).setOnClickListener(this);
		findViewById(R.id.usercenter_layout3).setOnClickListener(this);
		findViewById(R.id.usercenter_layout5).setOnClickListener(this);
		findViewById(R.id.usercenter_layout6).setOnClickListener(this);
	}

	private void initUserInfo() {
		// imageLoader---options--配置:
		imageLoader = ImageLoader.getInstance();
		// ImageLoader is a shared singleton, so it is configured here only if nothing has set it
		// up yet.
		if (!imageLoader.isInited()) {
			Options.initImageLoaderConfiguration(ImageLoader.getInstance(),
					mContext);
		}
		options = Options.getUserPicOptions();

		userInfo = getCurrentUser();
		// When getCurrentUser returns null, every view keeps its layout text. Each field is also
		// set only when non-empty.
		if (userInfo != null) {

			if (!TextUtils.isEmpty(userInfo.userPic)) {
				imageLoader.displayImage(userInfo.userPic, userImg, options);
			}
			if (!TextUtils.isEmpty(userInfo.nickname)) {
				userNameTv.setText(userInfo.nickname);
			}
			if (!TextUtils.isEmpty(userInfo.userSex)) {
				// A stored sex of "m" shows the male label. Any other non-empty value shows the
				// female label.
				userSexTv.setText(userInfo.userSex.equals("m") ? "男"
						: "女");
			}
			if (!TextUtils.isEmpty(userInfo.phoneNumber)) {
				userPhoneTv.setText(userInfo.phoneNumber);
			}

			// 地址拿回来:
			updateAddressTv();

		}
	}

	/**
	 * Handles only the five rows registered in initViews. Any other id does nothing.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.usercenter_layout1) {
			goUpdateUserImg();
		} else if (view.getId() == R.id.usercenter_layout2) {
			goUpdateName();
		} else if (view.getId() == R.id.usercenter_layout3) {
			goUPdateSex();
		} else if (view.getId() == R.id.usercenter_layout5) {
			goQrCode();
		} else if (view.getId() == R.id.usercenter_layout6) {
			goUpdateCity();
		}
	}

	/**
	 * Builds the photo-source popup on the first tap and reuses it afterwards. Only the slide-in
	 * animation and showAtLocation run on every call.
	 */
	@SuppressLint("InflateParams")
	private void goUpdateUserImg() {
		if (pop == null) {
			// 图片存储路径:
			File file = new File(Constant.USER_PIC_PATH);
			if (!file.exists()) {
				file.mkdirs();
			}
			// Default name only. The camera button replaces it with a fresh timestamp on every
			// capture, so repeated shots do not overwrite one another.
			photoSaveName = System.currentTimeMillis() + ".png";

			pop = new PopupWindow(this);

			View view = getLayoutInflater().inflate(
					R.layout.photo_popupwindows, null);
			ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);

			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			// A non-null background drawable lets outside touches and the back key dismiss the
			// popup.
			pop.setBackgroundDrawable(new BitmapDrawable());
			pop.setFocusable(true);
			pop.setOutsideTouchable(true);
			pop.setContentView(view);

			RelativeLayout parent = (RelativeLayout) view
					.findViewById(R.id.parent);
			Button cameraBtn = (Button) view
					.findViewById(R.id.item_popupwindows_camera);
			Button albumBtn = (Button) view
					.findViewById(R.id.item_popupwindows_Photo);
			Button cancelBtn = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			parent.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			cameraBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					photoSaveName = System.currentTimeMillis() + ".png";
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this file. For PHOTOTAKE,
					// onActivityResult ignores the returned Intent and rebuilds the path from
					// photoSaveName.
					Uri imageUri = Uri.fromFile(new File(
							Constant.USER_PIC_PATH, photoSaveName));
					openCameraIntent.putExtra("orientation", 0);
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					startActivityForResult(openCameraIntent, PHOTOTAKE);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			albumBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent openAlbumIntent = new Intent();
					openAlbumIntent.setAction(Intent.ACTION_GET_CONTENT);
					// Asks an image picker for a content URI. onActivityResult turns that URI into
					// a file path with ImageUtils.getPath.
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(openAlbumIntent, PHOTOZOOM);
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					pop.dismiss();
					ll_popup.clearAnimation();
				}
			});
		}

		ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.activity_translate_in));
		// userImg only supplies the window to attach to. Gravity.BOTTOM places the popup at the
		// bottom of the screen.
		pop.showAtLocation(userImg, Gravity.BOTTOM, 0, 0);
	}

	// 修改名字---姓名:
	private void goUpdateName() {
		Intent it = new Intent(mContext,
				UserForUpdateInfoActivity.class);
		// The same edit activity is opened for both name and sex. Type 0 goes with the name
		// request, type 1 with sex.
		it.putExtra("type", 0);
		it.putExtra("userName", userNameTv.getText().toString());
		startActivityForResult(it, UPDATE_NAME);
	}

	// 修改性别：
	private void goUPdateSex() {
		Intent it = new Intent(mContext,
				UserForUpdateInfoActivity.class);
		it.putExtra("type", 1);
		String sex = getCurrentUser().userSex;
		// A null stored sex is sent as an empty string.
		it.putExtra("sex", sex == null ? "" : sex);
		startActivityForResult(it, UPDATE_SEX);
	}

	// 我的二维码：
	private void goQrCode() {
		Intent it = new Intent(mContext,
				UserForQrCodeActivity.class);
		startActivity(it);
	}

	// 地区修改:
	private void goUpdateCity() {
		Intent it = new Intent(mContext,
				UserForUpdateCityActivity.class);
		// The picker starts from parent id "1". The picked area comes back through the
		// COM_CHANGE_USER_CITY broadcast, since onActivityResult has no UPDATE_CITY case.
		it.putExtra("parentId", "1");
		startActivityForResult(it, UPDATE_CITY);
	}

	/**
	 * Uploads the cropped file under "upFile" as task 17 with the loading dialog shown, and
	 * refresh case 17 handles the reply. An empty path sends nothing.
	 */
	private void upLoadPic(String path) {
		if (!TextUtils.isEmpty(path)) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("upFile", path);
			getData(map, 17, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored. Both photo sources end in the clip activity
		// under IMAGE_COMPLETE, which returns the path of the cropped file.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case PHOTOZOOM:
				if (data != null) {

					String path = ImageUtils.getPath(mContext, data.getData());

					// An empty path from getPath is treated as missing album permission, and the
					// flow stops here.
					if (TextUtils.isEmpty(path)) {
						showToast("请开启手机相册权限");
						return;
					}

					Intent intent = new Intent(this,
							AboutMeUserCenterClipActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, IMAGE_COMPLETE);
				}
				break;

			case PHOTOTAKE:
				LogUtil.e("photoSaveName -- >" + photoSaveName);
				// Built by plain concatenation, so USER_PIC_PATH must end with a separator to
				// match the file the camera wrote through new File(dir, name).
				String path = Constant.USER_PIC_PATH + photoSaveName;
				Intent intent = new Intent(this,
						AboutMeUserCenterClipActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, IMAGE_COMPLETE);
				break;

			case IMAGE_COMPLETE:
				// The avatar is shown from the local file before the upload finishes. temppath is
				// kept so refresh can broadcast it if the upload fails.
				temppath = data.getStringExtra("path");
				userImg.setImageBitmap(AppUtils.getLoacalBitmap(temppath));
				upLoadPic(temppath);
				break;
			case UPDATE_NAME:
				if (data != null) {
					if (!TextUtils.isEmpty(data.getStringExtra("userName"))) {
						userNameTv.setText(data.getStringExtra("userName"));
					}
					// Only the label and this broadcast happen here. No request for the name is
					// made in this class.
					sendBroadcast(new Intent(
							"com.change.userinfo.for.aboutme"));
				}
				break;
			case UPDATE_SEX:
				if (data != null
						&& !TextUtils.isEmpty(data.getStringExtra("sex"))) {

					// Kept in a field because refresh case 13 copies it into the stored user only
					// after the server returns "1".
					userSex = data.getStringExtra("sex");
					userSexTv.setText("m".equals(userSex) ? "男" : "女");

					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("s", "account/edit_userinfo");
					map.put("fieldname", "sex");
					map.put("value", userSex);
					// isShowDialog 0, so the sex update runs without the loading dialog.
					getData(map, 13, 0);

				}
				break;
			}
		}
	}

	/**
	 * Looks up each stored region id in the local city table and joins the names with two spaces.
	 * A level is skipped when its name equals all the text built so far. For example, if the
	 * province and the city both resolve to X, the text stays "X" instead of "X  X". If no level
	 * resolves, the label is left as it was.
	 */
	private void updateAddressTv() {
		// 以下操作查重:
		String address = "";
		if (!TextUtils.isEmpty(userInfo.province)) {
			CityDto provinceDto = DbService.getInstance().selectOneCityDto(
					userInfo.province);
			if (provinceDto != null) {
				address += provinceDto.region_name;
			}
		}
		if (!TextUtils.isEmpty(userInfo.city)) {
			CityDto cityDto = DbService.getInstance().selectOneCityDto(
					userInfo.city);
			if (cityDto != null && !address.equals(cityDto.region_name)) {
				address += "  " + cityDto.region_name;
			}
		}
		if (!TextUtils.isEmpty(userInfo.area)) {
			CityDto areaDto = DbService.getInstance().selectOneCityDto(
					userInfo.area);
			if (areaDto != null && !address.equals(areaDto.region_name)) {
				address += "  " + areaDto.region_name;
			}
		}
		if (!TextUtils.isEmpty(address)) {
			userAddressTv.setText(address);
		}
	}

	/**
	 * param[0] is the task ID given to getData and param[1] is the parsed reply, which may be
	 * null. The dialog is closed for every reply. An exception from a missing parameter or a wrong
	 * cast is caught and printed.
	 */
	@Override
	public void refresh(Object... param) {
		super.refresh(param);

		try {
			int operType = (Integer) param[0];
			Object object = param[1];

			closeDialog();

			switch (operType) {

			// 上传头像:
			case 17:
				if (object != null) {
					final UserDto dto = (UserDto) object;
					// On success, the returned picture URL replaces the stored one and other
					// screens are told to reload user info.
					if ("1".equals(dto.result)) {
						UserDto user = getCurrentUser();
						user.userPic = dto.userPic;
						DbService.getInstance().insertUserInfo(user);
						// 广播更新首页的头像:
						sendBroadcast(new Intent(
								"com.change.userinfo.for.aboutme"));
					} else {
						LogUtil.e(dto.message);

						// 发送广播--首页使用:
						Intent it = new Intent(
								"com.change.userPic.for.aboutme");
						// When the result is not "1", and below when there is no reply at all, the
						// local file path is broadcast under a separate action instead.
						it.putExtra("userPic", temppath);
						sendBroadcast(it);
					}
				} else {
					// 发送广播--首页使用:
					Intent it = new Intent(
							"com.change.userPic.for.aboutme");
					it.putExtra("userPic", temppath);
					sendBroadcast(it);
				}

				break;

			// 修改性别:
			case 13:
				if (object != null) {
					final UserDto dto = (UserDto) object;
					if ("1".equals(dto.result)) {
						UserDto user = getCurrentUser();
						// Stores the sex chosen in onActivityResult. If the request failed, the
						// stored value is unchanged even though the label already shows the new
						// one.
						user.userSex = userSex;
						DbService.getInstance().insertUserInfo(user);
					}
				}
				break;
			// 修改地区:
			case 15:

				if (object != null) {
					final UserDto dto = (UserDto) object;
					if ("1".equals(dto.result)) {
						UserDto user = getCurrentUser();
						// The receiver set province, city and area before it sent this request.
						user.province = province;
						user.city = city;
						user.area = area;

						DbService.getInstance().insertUserInfo(user);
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

	// 省市县---地区修改:
	private void initRegisterReceiver() {
		// Runs on each region broadcast. It derives the city and then the province by following
		// parent_id up from the area, and redraws the address with the same duplicate rule as
		// updateAddressTv. It then sends all three ids to the server as task 15.
		myReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(COM_CHANGE_USER_CITY)) {
					area = intent.getStringExtra("area");
					CityDto areaDto = DbService.getInstance()
							.selectOneCityDto(area);
					city = areaDto.parent_id;
					CityDto cityDto = DbService.getInstance().selectOneCityDto(
							city);
					province = cityDto.parent_id;

					// 地址刷新:
					String address = "";
					if (!TextUtils.isEmpty(province)) {
						CityDto provinceDto = DbService.getInstance()
								.selectOneCityDto(province);
						if (provinceDto != null) {
							address += provinceDto.region_name;
						}
					}
					if (!TextUtils.isEmpty(city) && cityDto != null
							&& !address.equals(cityDto.region_name)) {
						address += "  " + cityDto.region_name;
					}
					if (!TextUtils.isEmpty(area) && areaDto != null
							&& !address.equals(areaDto.region_name)) {
						address += "  " + areaDto.region_name;
					}
					if (!TextUtils.isEmpty(address)) {
						userAddressTv.setText(address);
					}

					// 更新服务器上的个人地址信息:
					LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
					map.put("s", "account/edit_userinfo");
					// Sent as one comma-joined value. For example, province 10, city 101 and area
					// 1011 give "10,101,1011".
					map.put("area",
							String.format("%s,%s,%s", province, city, area));
					getData(map, 15, 0);
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(COM_CHANGE_USER_CITY);
		// Stays registered for the activity's lifetime, and onDestroy removes it.
		registerReceiver(myReceiver, intentFilter);

	}

	/**
	 * Overload without arguments that removes the receiver registered in onCreate.
	 */
	private void unregisterReceiver() {
		unregisterReceiver(myReceiver);
	}

	/**
	 * Saves the camera file name so initSaveData can restore it if the system recreates the
	 * activity while the camera is open.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString("photoSaveName", photoSaveName);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The receiver is removed before the base class takes this activity out of the
		// application's list.
		unregisterReceiver();
		super.onDestroy();
	}

}
