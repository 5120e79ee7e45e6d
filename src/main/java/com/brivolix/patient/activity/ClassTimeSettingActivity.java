/*
 * Shows the lesson passed in the launching Intent and lets the user pick one date per lesson node,
 * then submits those dates. initView builds one inflated row per entry of dto.dateList and keeps
 * each row's date TextView in dataTvList at the same index, so every later step reads the chosen
 * dates straight from those TextViews. Tapping a row opens showDateDialog, which writes the picked
 * date back and recolours out-of-order rows. The submit button runs checkDataValue, then
 * showsetDefaultClassDialog, then setClassTime. refresh takes the reply under operation code 2,
 * sends refresh broadcasts chosen by the resource extra and closes the screen on success.
 */
package com.brivolix.patient.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.util.DateUtil;
import com.brivolix.patient.util.Options;
import com.brivolix.patient.view.CommonDialog;
import com.brivolix.patient.view.TimePickerDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class ClassTimeSettingActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Lesson read from the "dto" extra; when it is null no views are filled and the submit button
	 * gets no listener.
	 */
	private LessonDto dto;
	/**
	 * Date TextViews in node order; index i here matches index i of dto.dateList.
	 */
	private List<TextView> dataTvList;

	/**
	 * Value of the "resource" extra; refresh compares it with "0" to "4" to choose which
	 * broadcasts to send.
	 */
	private String resource;

	private LinearLayout pLayout;

	/** ImageLoader */
	private ImageLoader imageLoader;
	/** 课程图标显示图片请求属性配置 */
	private DisplayImageOptions options;

	private TextView layout1Tv1, layout1Tv2;

	/**
	 * Shake animation played on the row that fails validation; it is loaded only when dto is
	 * non-null.
	 */
	private Animation animation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_setting);

		initView();
		initData();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		Intent it = getIntent();
		resource = it.getStringExtra("resource");

		dto = (LessonDto) it.getSerializableExtra("dto");

		((TextView) findViewById(R.id.head_layout_tv))
				.setText(R.string.activity_main_settings_time);

		if (dto != null) {

			animation = AnimationUtils.loadAnimation(mContext, R.anim.shake);

			layout1Tv1 = (TextView) findViewById(R.id.layout1_tv1);
			layout1Tv2 = (TextView) findViewById(R.id.layout1_tv2);

			layout1Tv1.setText(dto.name);
			layout1Tv2.setText(dto.intro);

			// 图片加载对象
			imageLoader = ImageLoader.getInstance();
			// The loader is a process-wide singleton, so it is configured only if no earlier
			// screen has done so.
			if (!imageLoader.isInited()) {
				Options.initImageLoaderConfiguration(
						ImageLoader.getInstance(), mContext);
			}
			options = Options.getClassIconOptions();
			if (!TextUtils.isEmpty(dto.url)) {
				imageLoader.displayImage(dto.url,
						((ImageView) findViewById(R.id.layout1_img1)), options);
			}

			dataTvList = new ArrayList<TextView>();
			pLayout = (LinearLayout) findViewById(R.id.pLayout);
			for (int i = 0; i < dto.dateList.size(); i++) {
				// Copied into a final local so each row's click listener keeps its own index
				// rather than the loop variable.
				final int pos = i;
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.activity_time_setting_item, null);
				((TextView) view.findViewById(R.id.setting_time_tv1))
						.setText(dto.dateList.get(i).nodeName);
				dataTvList.add((TextView) view
						.findViewById(R.id.setting_time_tv2));
				// Rows with no saved date keep an empty text, which the ordering checks later
				// treat as time 0.
				if (!TextUtils.isEmpty(dto.dateList.get(i).nodeDate))
					dataTvList.get(i).setText(
							DateUtil.TimeStamp2Date(dto.dateList.get(i).nodeDate));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDateDialog(dto.dateList.get(pos).nodeName, pos);
					}
				});
				pLayout.addView(view);
			}

			findViewById(R.id.btn).setOnClickListener(this);
		}
	}

	private void initData() {

	}

	/**
	 * 提交设置上课时间
	 */
	private void goSetClassTime() {
		/** 检测提交数据时间的值 */
		if (checkDataValue()) {
			showsetDefaultClassDialog();
		}
	}

	/**
	 * 是否设置为当前课程
	 */
	private void showsetDefaultClassDialog() {
		// A lesson already marked default ("1") is submitted with default=1 without asking;
		// otherwise the user chooses whether to switch to this lesson, "yes" sending 1 and "no"
		// sending 0.
		if (dto != null && "1".equals(dto.isDefault)) {
			setClassTime(1);
		} else {
			CommonDialog dialog = new CommonDialog(this, CommonDialog.DIALOG_NOTITLE);
			dialog.setDialogTitle("您是否要切换进入当前课程");
			dialog.setOkBtnContent("是");
			dialog.setCancleBtnContent("否");
			// The clicked button's tag holds the dialog, which is dismissed before the request is
			// sent.
			dialog.setOkClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonDialog) v.getTag()).dismiss();
					setClassTime(1);
				}
			});
			dialog.setCancleClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((CommonDialog) v.getTag()).dismiss();
					setClassTime(0);
				}
			});
			dialog.show();
		}
	}

	/**
	 * 提交设置上课时间
	 */
	private void setClassTime(int isDefault) {
		// Joins one timestamp per row with commas in row order; an empty row gives an empty field,
		// so rows A, empty, C become "tsA,,tsC".
		String nodeDatas = "";
		for (int i = 0; i < dataTvList.size(); i++) {
			String dateText = dataTvList.get(i).getText().toString();
			String timeStamp = "";
			if (!TextUtils.isEmpty(dateText))
				timeStamp = DateUtil.date2TiemStamp(dateText);
			if (i != 0)
				nodeDatas = nodeDatas + ",";
			nodeDatas = nodeDatas + timeStamp;
		}

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("s", "lesson/set_node");
		map.put("lesson_id", dto.lessonId);
		map.put("node_dates", nodeDatas);
		map.put("default", String.valueOf(isDefault));
		// refresh handles operation code 2 as the reply to this request.
		getData(map, 2, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn:
			goSetClassTime();
			break;
		default:
			break;
		}
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			// param[0] is the operation code and param[1] the parsed reply; a missing or wrongly
			// typed value throws and is caught below, so nothing further happens.
			int operType = (Integer) param[0];
			Object obj = param[1];
			// Closed before the switch so the progress dialog goes away for every code, including
			// unhandled ones.
			closeDialog();
			switch (operType) {
			case 2:// 提交上课时间
				if (obj != null) {
					UserDto dto = (UserDto) obj;
					// Result "1" counts as success; any other value shows the server's message and
					// keeps the screen open.
					if ("1".equals(dto.result)) {

						// Values "0" to "3" all refresh the home and class fragments, "3" also
						// refreshes the class activity, and "4" refreshes only the stage activity;
						// any other value sends nothing, but the screen still finishes.
						if ("0".equals(resource)) {
							// 刷新主页Fragment
							sendBroadcast(new Intent(
									"refresh.homefragment.for.settingtime"));
							// 刷新课程Fragment
							sendBroadcast(new Intent(
									"refresh.classfragment.for.settingtime"));
						} else if ("1".equals(resource)) {
							// 刷新主页Fragment
							sendBroadcast(new Intent(
									"refresh.homefragment.for.settingtime"));
							// 刷新课程Fragment
							sendBroadcast(new Intent(
									"refresh.classfragment.for.settingtime"));
						} else if ("2".equals(resource)) {
							// 刷新课程Fragment
							sendBroadcast(new Intent(
									"refresh.classfragment.for.settingtime"));
							// 刷新主页Fragment
							sendBroadcast(new Intent(
									"refresh.homefragment.for.settingtime"));
						} else if ("3".equals(resource)) {
							// 刷新课程Activity
							sendBroadcast(new Intent(
									"refresh.classactivity.for.settingtime"));
							// 刷新课程Fragment
							sendBroadcast(new Intent(
									"refresh.classfragment.for.settingtime"));

							// 刷新主页Fragment
							sendBroadcast(new Intent(
									"refresh.homefragment.for.settingtime"));
						} else if ("4".equals(resource)) {
							// 刷新阶段Activity
							sendBroadcast(new Intent(
									"refresh.stageactivity.for.settingtime"));
						}

						finish();
					} else {
						showToast(dto.message);
					}
				} else {
					// A null reply is reported as a network failure.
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

	/**
	 * 时间选择的对话框
	 */
	private void showDateDialog(String title, final int pos) {
		final TimePickerDialog dialog = new TimePickerDialog(this);
		dialog.setDatePickerTitle(title);
		// Seeds the picker with the row's current text converted by DateUtil.date2TiemStamp.
		dialog.setInitDataPickerTime(DateUtil.date2TiemStamp(dataTvList.get(
				pos).getText().toString()));
		dialog.setOkOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked button's tag holds the picker dialog, which is read here instead of
				// the outer variable.
				TimePickerDialog dialog = (TimePickerDialog) v.getTag();
				dialog.dismiss();
				// All rows are recoloured after each pick, because changing one date can put
				// either neighbour out of order.
				dataTvList.get(pos).setText(dialog.getSelectedDate());

				// 设置时间的时日标识色
				setDateColor();
			}
		});
		dialog.setCancleOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerDialog dialog = (TimePickerDialog) v.getTag();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 设置 时间的标识色
	 */
	private void setDateColor() {
		// Compares each row with the one before it, with an empty row counting as time 0: a filled
		// row after a later one turns red, an empty row after a filled one turns red, and a filled
		// row after an empty one stays grey. Equal times stay grey.
		if (dataTvList != null && dataTvList.size() >= 2) {
			for (int i = 1; i < dataTvList.size(); i++) {
				String prevText = dataTvList.get(i - 1).getText().toString();
				long prevTime = 0;
				if (!TextUtils.isEmpty(prevText))
					prevTime = DateUtil.date2TimeStampSeconds(prevText);
				String curText = dataTvList.get(i).getText().toString();
				long curTime = 0;
				if (!TextUtils.isEmpty(curText))
					curTime = DateUtil.date2TimeStampSeconds(curText);
				if (curTime - prevTime < 0) {
					dataTvList.get(i).setTextColor(Color.RED);
				} else {
					dataTvList.get(i).setTextColor(Color.parseColor("#999999"));
				}
			}
		}
	}

	/**
	 * 检测提交数据时间的值
	 */
	private boolean checkDataValue() {
		// Checks run only when there are exactly three rows; any other count goes straight to
		// submission.
		if (dataTvList != null && dataTvList.size() == 3) {
			for (int i = 1; i < dataTvList.size(); i++) {
				String prevText = dataTvList.get(i - 1).getText().toString();
				long prevTime = 0;
				if (!TextUtils.isEmpty(prevText))
					prevTime = DateUtil.date2TimeStampSeconds(prevText);
				String curText = dataTvList.get(i).getText().toString();
				long curTime = 0;
				if (!TextUtils.isEmpty(curText))
					curTime = DateUtil.date2TimeStampSeconds(curText);
				// Uses the same ordering rule as setDateColor, so the first red row is the one
				// rejected; equal times pass.
				if (curTime - prevTime < 0) {
					showToast("每个时间节点不能晚于上个节点");
					// Focus and shake point the user to the offending row before returning false.
					dataTvList.get(i).setFocusable(true);
					dataTvList.get(i).requestFocus();
					dataTvList.get(i).startAnimation(animation);
					return false;
				}
			}

			String t1 = dataTvList.get(0).getText().toString();
			String t2 = dataTvList.get(1).getText().toString();
			String t3 = dataTvList.get(2).getText().toString();
			// Compares the displayed texts, so only three identical strings fail, three empty rows
			// included; two equal dates followed by a later third pass.
			if (t1.equals(t2) && t2.equals(t3)) {
				showToast("3个时间节点不能为同一天");
				dataTvList.get(2).setFocusable(true);
				dataTvList.get(2).requestFocus();
				dataTvList.get(2).startAnimation(animation);
				return false;
			}
		}

		return true;
	}
}
