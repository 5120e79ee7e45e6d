/*
 * Lets the user type a code and look it up on the server. The mode is set by the "source" extra:
 * "5" searches for a worker by phone number or ID, and any other value looks up a six-character
 * lesson pack code. Each mode's button handler checks the text, builds a parameter map whose "s"
 * entry names the endpoint, and calls getData with tag 8 or tag 0. refresh then receives that tag
 * with the parsed list. On a "1" result it passes the data to the next screen and finishes this
 * one.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 *
 * 手工输入添加课程
 */
public class ClassAddByInputActivity extends BaseActivity {

	private EditText et;

	private String source;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_add_by_input);
		source = getIntent().getStringExtra("source");
		// Only the exact string "5" picks friend mode, so a null or missing extra gives lesson
		// mode. Each init method assigns et, which the click handlers read later.
		if ("5".equals(source)) {
			initFriendView();
		} else {
			initClassView();
		}
		initData();

		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void initClassView(){
		((TextView)findViewById(R.id.head_layout_tv)).setText(getString(R.string.add_class));
		et = (EditText) findViewById(R.id.et);
		et.setHint(getString(R.string.class_code));

		findViewById(R.id.btn).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						searchClass();
					}
				});

		// The keyboard is opened only in lesson mode. Friend mode leaves it closed.
		AppUtils.openKeyboard(mContext);
	}

	private void initFriendView(){
		((TextView)findViewById(R.id.head_layout_tv)).setText(getString(R.string.add_friend));
		et = (EditText) findViewById(R.id.et);
		et.setHint(getString(R.string.friend_code));

		findViewById(R.id.btn).setOnClickListener(
				new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						goSearchFriend();
					}
				});
	}

	private void initData() {

	}

	private void searchClass() {
		String data = String.valueOf(et.getText());
		// Both checks use the trimmed text. The map gets the untrimmed text.
		if (data.trim().equals("")) {
			showToast("请输入课程码");
			et.setFocusable(true);
		} else if (data.trim().length() != 6) {
			showToast("请输入正确的6位课程码");
			et.setFocusable(true);
		} else {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "lesson/get_lesson_packs");
			map.put("lesson_packs_id", data);
			getData(map, 0, 1);
		}
	}

	private void goSearchFriend(){
		String data = String.valueOf(et.getText());
		if (data.trim().equals("")) {
			showToast("请输入手机号或ID");
			et.setFocusable(true);
		} else {
			// 点击搜索关闭键盘
			InputMethodManager im = (InputMethodManager) et.getContext()
					.getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the window token of whichever view has focus now.
			im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "Chat/find_workers");
			map.put("worker_id", data);
			// Tag 8 sends the reply to the second case in refresh.
			getData(map, 8, 1);
		}
	}
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			// param[0] is the tag and param[1] is the parsed list, or null, which is treated as no
			// network. Any exception from the casts or the list access is caught and printed.
			int operType = (Integer) param[0];
			Object obj = param[1];
			closeDialog();
			switch (operType) {
			case 0:
				if (obj != null) {
					List<LessonDto> list = (ArrayList<LessonDto>) obj;
					// Only the first element's result is checked. The whole list goes on under the
					// "list" key, and ClassSelectActivity reads that same key.
					if ("1".equals(list.get(0).result)) {
						Intent it = new Intent(mContext, ClassSelectActivity.class);
						it.putExtra("list", (Serializable)list);
						startActivity(it);
						finish();
					} else {
						showToast(list.get(0).message);
					}
				} else {
					showToast(R.string.http_no_net_tip);
				}
				break;
				case 8:
					if (obj != null) {
						List<WorkUserInfoDto> list = (List<WorkUserInfoDto>) obj;
						if(list.size()>0){
							// On success the first worker goes on under "DoctorDetails". A failure
							// is toasted only when errcode is "40001", and other failures show
							// nothing.
							if ("1".equals(list.get(0).result)) {
								Intent it = new Intent(mContext, DoctorAddActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("DoctorDetails", list.get(0));
								it.putExtras(bundle);
								startActivity(it);
								finish();
							}else if("40001".equals(list.get(0).errcode)){
								showToast(list.get(0).message);
							}
						}

					} else {
						showToast(getString(R.string.http_no_net_tip));
					}
					break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void titleClickBack(View view) {
		// The keyboard is hidden before the base class handles the back tap.
		AppUtils.hideKeyboard(view);
		super.titleClickBack(view);
	}
}
