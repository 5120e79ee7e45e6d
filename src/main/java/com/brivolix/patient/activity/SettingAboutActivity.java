/*
 * Shows a static about screen whose version line is filled in from AppUtils.getVerName for
 * Constant.PACKAGE; clicks do nothing.
 */
package com.brivolix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Constant;

public class SettingAboutActivity extends BaseActivity implements View.OnClickListener {

	private TextView versionTv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_about);
		
		TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText("关于我们");
		
		versionTv = (TextView) findViewById(R.id.about_tv1);
		// For example, a version name of "2.1.0" displays as "版本号: v2.1.0".
		versionTv.setText(String.format("版本号: v%s", AppUtils.getVerName(Constant.PACKAGE,mContext)));
		
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	@Override
	public void onClick(View v) {
	}

}
