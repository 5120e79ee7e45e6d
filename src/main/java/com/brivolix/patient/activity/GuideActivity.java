/*
 * Shows the guide on first start. Pressing the button stores isFirst as "1" through DbService,
 * opens UserLoginActivity with source "0" and finishes, so Back does not return to the guide.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.brivolix.patient.R;
import com.brivolix.patient.service.DbService;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DbService.getInstance().modifyConfigItem("isFirst", "1");
				Intent it = new Intent(GuideActivity.this, UserLoginActivity.class);
				it.putExtra("source", "0");
				startActivity(it);
				finish();
			}
		});
	}
}
