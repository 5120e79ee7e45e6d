/*
 * Sets the title and the entry animation on a fixed layout; clicks do nothing.
 */
package com.brivolix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;

public class SettingQRCodeActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_qrcode);
		
		TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText("二维码下载App");
		
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	@Override
	public void onClick(View v) {
	}

}
