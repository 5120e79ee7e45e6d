/*
 * Collects feedback text and posts it to "other/feedback" as request 14. The screen closes with a
 * thank-you toast when the reply's result is "1"; otherwise it stays open and shows the server's
 * message.
 */
package com.brivolix.patient.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.UserDto;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SettingFeedBackActivity extends BaseActivity implements View.OnClickListener {

	private InputMethodManager inputMethodManager;
	private EditText et1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		
		TextView titleTv = (TextView) findViewById(R.id.head_layout_tv);
		titleTv.setText("意见反馈");
		
		et1 = (EditText) findViewById(R.id.et1);
		findViewById(R.id.btn1).setOnClickListener(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		// Toggles the soft keyboard once, 150 ms after creation, and then cancels the timer so its
		// thread ends.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				timer.cancel();
			}

		}, 150);
		
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn1 :
				commitFdContent();
				break;
		}
	}

	private void commitFdContent() {
		String data = String.valueOf(et1.getText());
		// Text that is only whitespace counts as empty, but the untrimmed text is what gets sent.
		if(data.trim().equals("")){
			showToast("请填写您的意见反馈");
			et1.setFocusable(true);
		}else{
			LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
			m.put("s", "other/feedback");
			m.put("data", data);
			getData(m, 14, 1);
		}
	}
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			// The dialog is closed before dispatch, whatever the outcome.
			closeDialog();
			switch (operType) {
				case 14 :
					if (obj != null) {
						UserDto resultDto = (UserDto) obj;
						if ("1".equals(resultDto.result)) {
							showToast("感谢您的建议，我们会尽快为您处理.");
							finish();
						} else {
							showToast(resultDto.message);
						}
					} else {
						// A null reply is treated as a network failure.
						showToast("网络连接异常,请检查网络");
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
