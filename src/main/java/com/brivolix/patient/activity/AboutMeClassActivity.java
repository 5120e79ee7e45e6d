/*
 * Lists the patient's own lessons grouped by review state, lets the user cancel one by swiping,
 * re-add one that is pending or rejected, or add new ones from the empty screen. Each request goes
 * through getData with a numeric code (18 list, 19 cancel, 4 add), and the reply comes back to
 * refresh with that code, which switches the loading layout, rebuilds the list or shows a toast.
 * After a successful cancel or add, and whenever COM_REFRUSH_CLASS is received, the list is
 * fetched again. cList is shared by the adapter and both click listeners, so rows are looked up by
 * list position in it.
 */
package com.brivolix.patient.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.adapter.ClassAdapter;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.fragment.HomeFragment;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.view.CommonDialog;
import com.brivolix.patient.view.LoadingLayout;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshBase;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshScrollView;
import com.brivolix.patient.view.swipemenulistview.SwipeMenu;
import com.brivolix.patient.view.swipemenulistview.SwipeMenuCreator;
import com.brivolix.patient.view.swipemenulistview.SwipeMenuItem;
import com.brivolix.patient.view.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * @描述 我的课程
 */
public class AboutMeClassActivity extends BaseActivity{
	/***从timesetting界面发送广播*/
	public static final String COM_REFRUSH_CLASS = "refresh.classactivity.for.settingtime";
	/**来源*/
	private String resouce;
	/**加载布局*/
	private LoadingLayout loadingLayout;
	private SwipeMenuListView listView;
	
	private ClassAdapter adapter;
	/**
	 * Backing list of the adapter; after refrushData it holds header rows as well as lessons, so a
	 * list position indexes it directly.
	 */
	private List<LessonDto> cList;
	/**定义不滚动item 0 已报名 1待审核 2未通过*/
	private int[] noScrowArray ;
	private PullToRefreshScrollView mPullRefreshScrollView;
	/**timesetting广播*/
	private BroadcastReceiver classReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_me_class);
		initViews();
		initData();
		initRegisterReceiver();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
	
	private void initViews(){
		resouce = getIntent().getStringExtra("resource");
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		loadingLayout.showLoading();
		loadingLayout.setOnRetryClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				initData();
			}
		});
		// An empty list's button opens the add-lesson dialog instead of retrying the request.
		loadingLayout.setOnEmptyClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showAddClassDialog();
			}
		});
		((TextView) findViewById(R.id.head_layout_tv)).setText("我的课程");
		listView = (SwipeMenuListView) findViewById(R.id.listView);
		// 设置数据适配器
		cList = new ArrayList<LessonDto>();
		adapter = new ClassAdapter(mContext, cList);
		/**定义不滚动item 0 已报名 1待审核 2未通过*/
		noScrowArray = new int[] { -1, -1, -1 };
		// The same array object is handed to the list view here, then refilled in place by
		// refrushData, which passes it again after each reload.
		listView.setNoScorwArray(noScrowArray);
		listView.setAdapter(adapter);
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// Only this one item is added to the menu, so the click listener's index 0 is
				// always this delete button.
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// background
				deleteItem.setBackground(R.drawable.main_home_bottom_list_right_bg);
				// set item width
				deleteItem.setWidth(AppUtils.dp2px(mContext, 75));
				// set a icon
				deleteItem.setIcon(R.drawable.class_listview_delete);
								// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		listView.setMenuCreator(creator);

		// step 2. listener item click event
		listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Cancels the lesson on the server with code 19; the row stays until the list
					// is reloaded after a successful reply.
					goCancleLesson(cList.get(position).lessonId);
					break;
				}
				// false : close the menu; true : not close the menu
				return false;
			}
		});
		// 点击
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				LessonDto lDto = cList.get(pos);
				if ("0".equals(lDto.state)) {//已经审核通过
					Intent it = new Intent(mContext, ClassTimeSettingActivity.class);
					//用于检查必须设置课程的值
					it.putExtra("resource", "3");
					it.putExtra("dto", lDto);
					startActivity(it);
				} else if("1".equals(lDto.state)){//正在审核中,需要显示添加dialog
					// Pending ("1") and rejected ("2") lessons both offer to re-add the lesson,
					// and any other state does nothing on click.
					showReAddClassDialog(lDto.lessonId);
				}else if("2".equals(lDto.state)){
					showReAddClassDialog(lDto.lessonId);
				}
			}
		});
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh reloads with isShowDialog 0; the spinner is stopped when the
				// code-18 reply reaches refresh.
				getMyClassData(0);
			}
		});
	}
	/**
	 * 加载数据
	 */
	private void initData() {
		loadingLayout.showLoading();
		getMyClassData(0);
	}
	/**
	 * 加载我的课程
	 */
	private void getMyClassData(int isShowDialog) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("s", "lesson/mine");
		// 18 is the code that refresh switches on for this reply.
		getData(map, 18, isShowDialog);
	}
	/**
	 * 取消课程
	 */
	private void goCancleLesson(String lesson_id) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("s", "lesson/cancel");
		map.put("lesson_id", lesson_id);
		// Passing 1 opens a progress dialog; on success it is not closed in case 19 but by the
		// reload's case 18.
		getData(map, 19, 1);
	}
	/**
	 * 再次添加课程
	 * @param lessonId
	 */
	private void showReAddClassDialog(final String lessonId) {
			AppUtils.showNoTitleDialog(this, "您是否要重新添加该课程?", new View.OnClickListener() {
				public void onClick(View v) {
					goAddClass(lessonId);
				}
			}, new View.OnClickListener() {
				public void onClick(View v) {
				}
			});
	}
	/**
	 * 去添加课程
	 */
	private void goAddClass(String lessonId) {
		// An empty id sends no request, so no reply and no dialog follow.
		if (!TextUtils.isEmpty(lessonId)) {// 课程Id不为空
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "lesson/add_lesson");
			map.put("lesson_ids", lessonId);
			getData(map, 4, 1);
		}
	}
	/**
	 * Rebuilds cList from the server list and inserts one header row before the first lesson of
	 * each state, storing that header's index in noScrowArray. The loop reads cList.size() on
	 * every pass, so inserted rows are counted; inserting at i pushes the current lesson to i+1,
	 * where the next pass finds its slot taken and marks it isTitle "1". Example: states [0,0,1]
	 * give header at 0, lessons at 1 and 2, header at 3, lesson at 4, so noScrowArray becomes
	 * {0,3,-1}.
	 */
	private void refrushData(List<LessonDto> li){
		cList.clear();
		cList.addAll(li);
		/**定义不滚动item 0 已报名 1待审核 2未通过*/
		noScrowArray[0] = -1;
		noScrowArray[1] = -1;
		noScrowArray[2] = -1;
		for (int i = 0; i < cList.size(); i++) {
			if (cList.get(i).state.equals("0")&&noScrowArray[0]==-1) {
				noScrowArray[0] = i;
				cList.add(noScrowArray[0], new LessonDto("-1", String.valueOf(0),"0"));
			}else if(cList.get(i).state.equals("1")&&noScrowArray[1]==-1){
				noScrowArray[1] = i;
				cList.add(noScrowArray[1], new LessonDto("-1", String.valueOf(1),"0"));
			}else if(cList.get(i).state.equals("2")&&noScrowArray[2]==-1){
				noScrowArray[2] = i;
				cList.add(noScrowArray[2], new LessonDto("-1", String.valueOf(2),"0"));
			}else{
				cList.get(i).isTitle = "1";
			}
		}
		listView.setNoScorwArray(noScrowArray);
		adapter.notifyDataSetChanged();
	}
	
	
	@SuppressWarnings("unchecked")
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			// param[0] is the request code given to getData and param[1] its parsed reply, treated
			// as no network when null; a bad cast or index lands in the catch below.
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			case 18: //我的课程
				closeDialog();
				// Every list reply closes both the dialog and the spinner, which also ends the
				// dialog opened by an add or cancel.
				mPullRefreshScrollView.onRefreshComplete();
				if (obj != null) {
					List<LessonDto> li = (ArrayList<LessonDto>) obj;
					// Success needs a non-empty list whose first element has result "1". Otherwise
					// that element's message is shown, if there is one.
					if (li.size()>0&&"1".equals(li.get(0).result)) {// 有数据
						loadingLayout.showContent();
						refrushData(li);
						
					} else {
						loadingLayout.showEmpty();
						if (li.size()>0) showToast(li.get(0).message);
					}
				} else {
					loadingLayout.showError();
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			case 4:// 去添加课程
				if (obj != null) {
					List<LessonDto> li = (ArrayList<LessonDto>) obj;
					// On success the list is reloaded with a dialog and the home screen is told by
					// broadcast; the dialog is left open for case 18 to close.
					if (li.size()>0&&"1".equals(li.get(0).result)) {
						// 加载我的课程
						getMyClassData(1);
						// 发送广播告诉主界面去更新该界面
						Intent it = new Intent(HomeFragment.REFRUSH_HOME_ADD_CLASS);
						sendBroadcast(it);
					} else {
						closeDialog();
						showToast(li.get(0).message);
					}
				} else {
					closeDialog();
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			case 19: //取消课程
				if (obj != null) {
					UserDto dto = (UserDto) obj;
					// Same order as adding: reload with a dialog, then broadcast the deletion to
					// the home screen.
					if ("1".equals(dto.result)) {
						// 加载我的课程
						getMyClassData(1);
						// 发送广播告诉主界面去更新该界面
						Intent it = new Intent(HomeFragment.REFRUSH_HOME_DEL_CLASS);
						sendBroadcast(it);
					} else {
						closeDialog();
						showToast(dto.message);
					}
				} else {
					closeDialog();
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 初始化广播
	 */
	private void initRegisterReceiver() {
		// Reloads the list with a dialog on each COM_REFRUSH_CLASS; registered in onCreate and
		// removed in onDestroy, so it only lives with this activity.
		classReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent i) {
				if (i.getAction().equals(COM_REFRUSH_CLASS)) {
					getMyClassData(1);
				}
			}
		};
		IntentFilter i = new IntentFilter();
		i.addAction(COM_REFRUSH_CLASS);
		registerReceiver(classReceiver, i);
	}

	// 注销广播
	private void unregisterReceiver() {
		unregisterReceiver(classReceiver);
	}
	
	@Override
	public void onDestroy() {
		// Unregistering before super ends the receiver registered in onCreate along with the
		// activity.
		unregisterReceiver();
		super.onDestroy();
	}
	/**
	 * 加载添加课程对话框
	 */
	private void showAddClassDialog() {
		CommonDialog dialog = new CommonDialog(this, CommonDialog.DIALOG_NORAML);
		dialog.setDialogTitle("添加课程");
		dialog.setDialogContent("通过 \"扫一扫\" 或者  \"课程码\"添加课程");
		dialog.setOkBtnContent("课程码");
		dialog.setCancleBtnContent("扫一扫");
		dialog.setOkClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((CommonDialog) v.getTag()).dismiss();
				Intent it = new Intent(mContext,ClassAddByInputActivity.class);
				it.putExtra("source", "4");
				startActivity(it);
			}
		});
		
		dialog.setCancleClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((CommonDialog) v.getTag()).dismiss();
				Intent it = new Intent(mContext,ClassAddByQrCodeActivity.class);
				startActivity(it);
			}
		});
		dialog.show();
	}
}
