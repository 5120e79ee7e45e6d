/*
 * Shows the current user's QR code image and ID. The image is loaded through the shared
 * ImageLoader using the QR-code display options.
 */
package com.brivolix.patient.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.util.Options;

public class UserForQrCodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageView qrCodeImg;
	private TextView userNameTv;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	private UserDto userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercenter_qrcode);
		initViews();
		initUserInfo();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
	
	private void initViews() {
		TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText("二维码");
		qrCodeImg = (ImageView) findViewById(R.id.qrcode_img1);
		userNameTv = (TextView) findViewById(R.id.qrcode_tv1);
	}
	
	private void initUserInfo(){
		imageLoader = ImageLoader.getInstance();
		// Configures the shared ImageLoader if no earlier screen has done so, because displayImage
		// needs a configured loader.
		if(!imageLoader.isInited()){
			Options.initImageLoaderConfiguration(ImageLoader.getInstance(), mContext);
		}
		options = Options.getQrCodeOptions();
		userInfo = getCurrentUser();
		// With no current user, both views stay as the layout defines them. An empty QR URL or uid
		// skips only its own view.
		if(userInfo!=null){
			if(!TextUtils.isEmpty(userInfo.userQrCode)){
				imageLoader.displayImage(userInfo.userQrCode, qrCodeImg, options);
			}
			if(!TextUtils.isEmpty(userInfo.uid)){
				userNameTv.setText(String.format("我的ID: %s", userInfo.uid));
			}
		}
	}
	
	@Override
	public void onClick(View v) {
	}

}
