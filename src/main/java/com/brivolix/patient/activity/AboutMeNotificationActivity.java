/*
 * Sets the reminders title and labels the loading layout's empty state, then shows that state
 * directly because no data is requested; the retry button's listener does nothing when tapped.
 */
package com.brivolix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.view.LoadingLayout;

/**
 * 
 * @描述 我的提醒
 */
public class AboutMeNotificationActivity extends BaseActivity implements View.OnClickListener{
	/**加载*/
	private LoadingLayout loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me_notification);
		((TextView) findViewById(R.id.head_layout_tv)).setText("我的提醒");
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		loadingLayout.setEmptyTvContent("没有提醒内容");
		loadingLayout.setEmptyBtnContent("刷新");
		loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
			}
		});
		loadingLayout.showEmpty();
		
		
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
	public void onClick(View view) {
	}
}
