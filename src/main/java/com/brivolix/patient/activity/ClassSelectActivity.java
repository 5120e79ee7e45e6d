/*
 * Shows the lessons received under the "list" extra and lets the user toggle which ones to add.
 * Taps keep count and each item's isSelected flag in step. On confirm, the selected lessonIds are
 * joined with commas and, after a dialog, sent to "lesson/add_lesson" with tag 1. The number of
 * ids in lessonIds decides where refresh goes next. One id opens time setting for the matching
 * returned lesson, and several send refresh broadcasts and open the lesson list screen.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.adapter.ClassSelectAdapter;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.easemob.task.AsyncGetChatListTask;
import com.brivolix.patient.view.CommonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ClassSelectActivity extends BaseActivity implements View.OnClickListener {
	private ClassSelectAdapter adapter;
	private ListView listView;
	private List<LessonDto> list;
	/**
	 * Starts at 0 and changes only in selectBg, by one per toggle. It counts toggles made on this
	 * screen and ignores flags that were already "1" when the list arrived.
	 */
	private int count;
	private TextView tv;
	/**
	 * Rebuilt by goToSelect on each confirm press. The dialog's OK handler and refresh both read
	 * it later.
	 */
	private String lessonIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_select);
		// initData must run first because initView builds the adapter from list.
		initData();
		initView(); 
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.noanim);
	}

	private void initData(){
		list = (List<LessonDto>)getIntent().getSerializableExtra("list");
		if (list == null) {
			list = new ArrayList<LessonDto>();
		}
	}
	public void initView() {
		((TextView) findViewById(R.id.head_layout_tv)).setText("选择课程");
		tv = (TextView) findViewById(R.id.tv);
		tv.setText(String.format("已选 %d 个课程", count));

		findViewById(R.id.btn).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listView);
		adapter = new ClassSelectAdapter(mContext, list);
		listView.setAdapter(adapter);  
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				selectBg(pos);
			}
		}); 
	}

	private void selectBg(int pos){
		// Any value other than "0" counts as selected, so the tap clears it to "0".
		if(list.get(pos).isSelected.equals("0")){
			count++;
			list.get(pos).isSelected="1";
		}else{
			count--;
			list.get(pos).isSelected="0";
		}

		 
		tv.setText(String.format("已选 %d 个课程", count));
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			goToSelect();
			break;

		default:
			break;
		}
	}

	private void goToSelect(){
		// Example: selected lessons with ids 12 and 34 give "12,34". The comma is added only once
		// lessonIds is non-empty, so there is no leading comma.
		lessonIds="";
		for (int i = 0; i < list.size(); i++) {
			if("1".equals(list.get(i).isSelected)){
				if(!TextUtils.isEmpty(lessonIds)){
					lessonIds+=",";
				}
				lessonIds+=list.get(i).lessonId;
			}
		}
		// With nothing selected the user gets a toast and no dialog.
		if(TextUtils.isEmpty(lessonIds)){
			showToast("请选择课程");
			return;
		}
		showAddClassDialog();
	}
	private void showAddClassDialog(){
		CommonDialog dialog = new CommonDialog(this, CommonDialog.DIALOG_NORAML);
		dialog.setDialogTitle("声明");
		dialog.setDialogContent(getString(R.string.add_class_text));
		dialog.setOkBtnContent("确定添加");
		dialog.setCancleBtnContent("取消");
		dialog.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "lesson/add_lesson");
				map.put("lesson_ids", lessonIds);
				// The request is sent only after the user confirms. Tag 1 is handled in refresh.
				getData(map, 1, 1);
			}
		});
		dialog.setCancleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
			}
		});
		dialog.show();
	}
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			closeDialog();
			switch (operType) {
			case 1:
				if (obj != null) {
					List<LessonDto> list = (List<LessonDto>)obj;
					if ("1".equals(list.get(0).result)) {
						// The branch is chosen by the number of ids sent, not by the size of the
						// server's reply.
						String[] addLessonArr = lessonIds.split(",");
						if(addLessonArr.length==1){
							Intent it = new Intent(mContext, ClassTimeSettingActivity.class);
							it.putExtra("resource","1");
							for(int i=0;i<list.size();i++){
								// With one lesson, lessonIds is that single id, so the reply item
								// whose id matches goes out as "dto". If none matches, no "dto"
								// extra is set.
								if(lessonIds.equals(list.get(i).lessonId)){
									it.putExtra("dto", list.get(i));
								}
							}
							startActivity(it);
							finish();
						}else if(addLessonArr.length>=2){
							// These broadcasts are sent only when two or more lessons were added.
							sendBroadcast(new Intent("refresh.classfragment.for.settingtime"));
							sendBroadcast(new Intent("refresh.homefragment.for.settingtime"));
							Intent it = new Intent(mContext, AboutMeClassActivity.class);
							it.putExtra("resource","1");
							it.putExtra("list",(Serializable)list);
							startActivity(it);
							finish();
						}
						// Runs after either success branch, once the next screen has been started.
						new AsyncGetChatListTask().execute();
					} else {
						showToast(list.get(0).message);
					}
				} else {
					showToast("网络连接异常,请检查网络");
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
