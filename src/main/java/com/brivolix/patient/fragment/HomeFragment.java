/*
 * Shows one day of the patient's current course: a title date, a percent ring with a counting
 * number, and either the day's lesson items or a prompt to add a course. A day is a signed offset
 * from today. Swipes, the arrow buttons and the back-to-today link send a lesson/get_list request
 * through MainActivity.getData, and the reply is applied by refreshHomeData, which is the only
 * place current_pos changes. The percent text is counted up or down by an AnminThread that posts
 * each step to a main-looper handler. A broadcast receiver registered on the activity reloads the
 * data when other screens change the time settings or add or remove a course.
 */
package com.brivolix.patient.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.activity.AboutMeNotificationActivity;
import com.brivolix.patient.activity.ClassAddByInputActivity;
import com.brivolix.patient.activity.ClassAddByQrCodeActivity;
import com.brivolix.patient.activity.ClassTimeLineActivity;
import com.brivolix.patient.activity.MainActivity;
import com.brivolix.patient.activity.WebViewActivity;
import com.brivolix.patient.adapter.HomeClassAdapter;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.LessonItemDto;
import com.brivolix.patient.util.DateUtil;
import com.brivolix.patient.view.CommonDialog;
import com.brivolix.patient.view.DashedCircularProgress;
import com.brivolix.patient.view.DetectTouchGestureLayout;
import com.brivolix.patient.view.HomeRightPopup;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshBase;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshScrollView;
import com.brivolix.patient.view.swipemenulistview.SwipeMenuListView;

import java.util.LinkedHashMap;

@SuppressLint("CutPasteId")
public class HomeFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * 每个Fragment有自己独立的全局变量
	 */
	//本类涉及的控件
	private TextView mTitleBarText,leftBackTv,topDateTv;
	private DashedCircularProgress topProgress;
	private ImageView mTitleBarIcon;
	private TextView topPercentTv;
	
	private View bottomView1,bottomView21,bottomView22;
	private TextView bottomItem2Tv1,bottomItem2Tv2,bottomItem2Tv3;
	private ImageView bottomItem2Img1;
	private SwipeMenuListView listView;
	private PullToRefreshScrollView mPullRefreshScrollView;
	//相对当天的偏移天数
	private volatile int current_pos = 0;
	/**
	 * Last reply applied. It is null until the first reply, and the day-navigation and stage
	 * methods treat null as having no course.
	 */
	private LessonDto lessonDto;
	private String lessonId;
	private HomeClassAdapter adapter;
	private MainActivity act;
	/**
	 * Actions handled by the receiver below: reload the shown day with dialog flag 1, reload the
	 * shown day with flag 0, and reload today with flag 0.
	 */
	public static final String REFRUSH_HOME="refresh.homefragment.for.settingtime";
	public static final String REFRUSH_HOME_ADD_CLASS="refresh.homefragment.for.addclass";
	public static final String REFRUSH_HOME_DEL_CLASS="refresh.homefragment.for.delclass";
	private BroadcastReceiver homeReceiver;
	/**
	 * The running percent animation. Each thread checks after every sleep that it is still the one
	 * held here and exits otherwise, so starting a new thread stops the old one. The field is
	 * volatile so the worker threads see the new reference.
	 */
	private volatile AnminThread anim;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept as MainActivity because requests go through its getData and the receiver is
		// registered on it.
		act = (MainActivity)getActivity();
	}
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_home, null);
		initView(view);
		// Loads the current offset, which is 0 on first creation, with flag 1; the pull-to-refresh
		// path below passes 0.
		initData(current_pos);
		initRegisterReceiver();
		return view;
	}
	
	public void initView(View view) {
		//中间部分
		RelativeLayout mHead=(RelativeLayout) view.findViewById(R.id.include_title);
		mHead.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.about_me_title_color));
		((TextView)view.findViewById(R.id.head_layout_tv)).setTextColor(Color.WHITE);
		view.findViewById(R.id.head_layout_back).setVisibility(View.GONE);
		mTitleBarText=(TextView) view.findViewById(R.id.head_layout_tv);
		mTitleBarText.setText(DateUtil.getDataString(current_pos));
		view.findViewById(R.id.head_layout_right).setVisibility(View.VISIBLE);
		view.findViewById(R.id.head_layout_right).setOnClickListener(this);
		mTitleBarIcon = (ImageView)view.findViewById(R.id.head_layout_right_img);
		mTitleBarIcon.setImageResource(R.drawable.home_title_add_icon);
		mTitleBarIcon.setVisibility(View.VISIBLE);
		view.findViewById(R.id.home_top_right_settime).setOnClickListener(this);
		{
			// A left swipe moves one day forward and a right swipe one day back, the same as the
			// afterday and beforeday buttons.
			DetectTouchGestureLayout topView = (DetectTouchGestureLayout) view.findViewById(R.id.home_top_layout);
			topView.setSwipeGestureListener(new DetectTouchGestureLayout.onSwipeGestureListener() {
				@Override
				public void onLeftSwipe() {
					goAfterDay();
				}
				@Override
				public void onRightSwipe() {
					goBeforeDay();
				}
			});
		}
		topProgress=(DashedCircularProgress) view.findViewById(R.id.home_top_progress);
		topPercentTv=(TextView) view.findViewById(R.id.home_top_tv1);
		topDateTv=(TextView) view.findViewById(R.id.home_top_tv2);
		leftBackTv=(TextView) view.findViewById(R.id.home_top_left_back);
		leftBackTv.setOnClickListener(this);
		view.findViewById(R.id.beforeday).setOnClickListener(this);
		view.findViewById(R.id.afterday).setOnClickListener(this);
		//底部
		bottomView1=view.findViewById(R.id.home_bottom_layout_model1_item1);
		bottomView21=view.findViewById(R.id.home_bottom_layout_model2_item1);
		bottomView22=view.findViewById(R.id.home_bottom_layout_model2_item2);
		bottomView1.setOnClickListener(this);
		bottomItem2Tv1=(TextView)view.findViewById(R.id.home_bottom_item2_tv1);
		bottomItem2Tv2=(TextView)view.findViewById(R.id.home_bottom_item2_tv2);
		bottomItem2Tv3=(TextView)view.findViewById(R.id.home_bottom_item2_tv3);
		bottomItem2Img1=(ImageView)view.findViewById(R.id.home_bottom_item2_img);
		bottomItem2Tv2.setOnClickListener(this);
		bottomItem2Img1.setOnClickListener(this);
		listView=(SwipeMenuListView) view.findViewById(R.id.home_bottom_item2_listview);
		//上下拉刷新
		mPullRefreshScrollView=(PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Reloads the shown day; the pull indicator is stopped when the reply reaches
				// refreshHomeData.
				getLessonList(current_pos,0);
			}
		});
	
	}
	private void initData(final int pos) {
		getLessonList(pos,1);
		
	}
	/**
	 * Builds the request parameters in insertion order and hands them to MainActivity with request
	 * code 16. Nothing is sent when DateUtil gives an empty timestamp for the offset. pos is sent
	 * along with the timestamp, and refreshHomeData takes the shown day from the reply's pos
	 * field.
	 */
	private void getLessonList(int pos,int isShowDialog){
		String timestamp = DateUtil.getTimeStamp(pos);
		if(!TextUtils.isEmpty(timestamp)){
			LinkedHashMap<String, String> map= new LinkedHashMap<String, String>();
			map.put("s", "lesson/get_list");
			map.put("timestamp", timestamp);
			if(!TextUtils.isEmpty(lessonId)){
				map.put("lesson_id", lessonId);
			}
			map.put("pos", String.valueOf(pos));
			((MainActivity)getActivity()).getData(map ,16,isShowDialog);
		}
	}
	/**
	 * Applies a lesson-list reply. It stops the pull indicator and sets the shown day from
	 * dto.pos, which must be an integer string. It hides the back-to-today link on day 0, updates
	 * the ring, starts the percent count, and switches the bottom area between the course view and
	 * the add-course prompt.
	 */
	public void refreshHomeData(LessonDto dto){
		if(mPullRefreshScrollView!=null){
			mPullRefreshScrollView.onRefreshComplete();
		}
		lessonDto = dto;
		current_pos = Integer.parseInt(dto.pos);
		mTitleBarText.setText(DateUtil.getDataString(current_pos));
		if(current_pos == 0){
			leftBackTv.setVisibility(View.GONE);
		}else{
			leftBackTv.setVisibility(View.VISIBLE);
		}
		topProgress.setValue(lessonDto.percent);
		// Drops percent steps already queued from an earlier animation so they cannot overwrite
		// the new count.
		if(handler != null){
			handler.removeMessages(refreshTopTv);
		}
		// Counts from the number now shown to the new percent, so the text must hold an integer.
		// Storing the new thread in anim makes any older thread exit after its next sleep.
		anim = new AnminThread(Integer.parseInt(topPercentTv.getText().toString()),lessonDto.percent);
		anim.start();
		
		// An empty intro keeps the previous text.
		if(!TextUtils.isEmpty(dto.percentIntro)){
			topDateTv.setText(dto.percentIntro);
		}
		// A non-empty lessonId means the patient has a course, so its name and items are shown;
		// otherwise the add-course entry is shown.
		if(lessonDto!=null&&!TextUtils.isEmpty(lessonDto.lessonId)){
			bottomView1.setVisibility(View.GONE);
			bottomView21.setVisibility(View.VISIBLE);
			bottomView22.setVisibility(View.VISIBLE);
			bottomItem2Tv1.setText(lessonDto.name);
			initListView();
		}else{
			bottomView1.setVisibility(View.VISIBLE);
			bottomView21.setVisibility(View.GONE);
			bottomView22.setVisibility(View.GONE);
		}
	}
	/**
	 * An empty item list shows the empty-state text instead of the list. Otherwise a new adapter
	 * is built over the list each time a reply is applied.
	 */
	private void initListView() {
		if(lessonDto!=null){
			if(lessonDto.list.size()==0){
				bottomItem2Tv3.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				bottomItem2Tv3.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				adapter = new HomeClassAdapter(act,lessonDto.list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int pos, long id) {
						// Reads from lessonDto at click time, which holds the same list the
						// adapter was built on until the next reply replaces both.
						LessonItemDto dto = lessonDto.list.get(pos);
						// Items without a url do nothing when tapped.
						if(!TextUtils.isEmpty(dto.url)){
							Intent it = new Intent(act, WebViewActivity.class);
							it.putExtra("title",dto.title);
							it.putExtra("url", dto.url);
							it.putExtra("noSetTitleContent", true);
							startActivity(it);
						}
					}
				});
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_left_back://返回当日
			goCurrentDay();	
			break;
		case R.id.home_top_right_settime://阶段时间线
			goStage();
			break;
		case R.id.beforeday://头部之前
			goBeforeDay();
			break;
		case R.id.afterday://头部之后
			goAfterDay();
			break;
		case R.id.home_bottom_item2_img://通知
		 	goNotificationActivity();
			break;
		case R.id.home_bottom_item2_tv2:
			goNotificationActivity();
			break;
		case R.id.home_bottom_layout_model1_item1://添加课程对话框
			showAddClassDialog();
			break;
		case R.id.head_layout_right://添加课程
			//扫一扫
			showAddClassPop();
			break;
		default:
			break;
		}
	}
	private void showAddClassPop() {
		HomeRightPopup pop = new HomeRightPopup(act);
		pop.showScanCodePanel(mTitleBarIcon);
	}
	private void goStage(){
		// The timeline needs at least one date. With no dates, or before the first reply, the
		// no-course dialog offers ways to add a course.
		if(lessonDto!=null&&lessonDto.dateList.size()!=0){
			Intent it = new Intent(getActivity(), ClassTimeLineActivity.class);
			it.putExtra("lessonid", lessonDto.lessonId);
			it.putExtra("lessonname", lessonDto.name);
			startActivity(it);
		}else{
			showNoClassDialog();
		}
	}
	/**
	 * The OK button opens the course-code input with source "1" and the cancel button opens the QR
	 * scanner. Each listener casts the clicked button's tag to the dialog to dismiss it.
	 */
	private void showAddClassDialog(){
		CommonDialog dialog = new CommonDialog(act, CommonDialog.DIALOG_NORAML);
		dialog.setDialogTitle("添加课程");
		dialog.setDialogContent("通过 \"扫一扫\" 或者  \"课程码\"添加课程");
		dialog.setOkBtnContent("课程码");
		dialog.setCancleBtnContent("扫一扫");
	    dialog.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
				Intent it = new Intent(act, ClassAddByInputActivity.class);
				it.putExtra("source", "1");
				startActivity(it);
			}
		});
	    dialog.setCancleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
				Intent it = new Intent(act, ClassAddByQrCodeActivity.class);
				startActivity(it);
			}
		});
		dialog.show();
		
	}
	/**
	 * Same two actions as showAddClassDialog, in the no-title dialog style.
	 */
	private void showNoClassDialog(){
		CommonDialog dialog = new CommonDialog(act, CommonDialog.DIALOG_NOTITLE);
		dialog.setDialogTitle("您还没有课程,请先添加课程");
		dialog.setOkBtnContent("课程码");
		dialog.setCancleBtnContent("扫一扫");
	    dialog.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
				Intent it = new Intent(act, ClassAddByInputActivity.class);
				it.putExtra("source", "1");
				startActivity(it);
			}
		});
	    dialog.setCancleClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((CommonDialog)v.getTag()).dismiss();
				Intent it = new Intent(act, ClassAddByQrCodeActivity.class);
				startActivity(it);
			}
		});
		dialog.show();
	}
	//返回当日
	private void goCurrentDay(){
		// All three day moves need a course in the last reply; without one they open the no-course
		// dialog.
		if(lessonDto!=null&&!TextUtils.isEmpty(lessonDto.lessonId)){
			initData(0);
		}else{
			showNoClassDialog();
		}
	}
	private void goBeforeDay(){
		if(lessonDto!=null&&!TextUtils.isEmpty(lessonDto.lessonId)){
			// Computed from the shown day, not from the last request, so two quick taps from day 0
			// both ask for day -1.
			initData(current_pos-1);
		}else{
			showNoClassDialog();
		}
	}
	private void goAfterDay(){
		if(lessonDto!=null&&!TextUtils.isEmpty(lessonDto.lessonId)){
			initData(current_pos+1);
		}else{
			showNoClassDialog();
		}
	}
	private void goNotificationActivity(){
		Intent it = new Intent(act, AboutMeNotificationActivity.class);
		startActivity(it);
	}
	@Override
	public void onDestroy() {
		// The receiver was registered on the activity in onCreateView, so it is removed from the
		// activity here.
		unregisterReceiver();
		super.onDestroy();
	}
	private void initRegisterReceiver(){
		homeReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent i) {
				String action = i.getAction();
				if(action.equals(REFRUSH_HOME)){
					getLessonList(current_pos,1);
				}else if(action.equals(REFRUSH_HOME_ADD_CLASS)){
					getLessonList(current_pos,0);
				}else if(action.equals(REFRUSH_HOME_DEL_CLASS)){
					// Removing a course sends the view back to today.
					getLessonList(0,0);
				}
			}
		};
		IntentFilter i = new IntentFilter();
		i.addAction(REFRUSH_HOME);
		i.addAction(REFRUSH_HOME_ADD_CLASS);
		i.addAction(REFRUSH_HOME_DEL_CLASS);
		act.registerReceiver(homeReceiver, i);
	}
	private void unregisterReceiver(){
		act.unregisterReceiver(homeReceiver);
	}
	/**
	 * Animates the percent text from currentValue to targetValue in steps of one fifteenth of the
	 * gap, one step every refreshTime ms. For example, 20 to 50 steps by 2.0 and shows 22, 24 … 50
	 * over 15 ticks, about 750 ms. Equal values post the target once.
	 */
	class AnminThread extends Thread{
		float currentValue;
		float targetValue;
		public AnminThread(int currentValue,int targetValue){
			this.currentValue=currentValue;
			this.targetValue=targetValue;
		}
		public void run(){
			// The fields are floats, so the division keeps fractions and a gap smaller than 15
			// still moves. For example, 0 to 7 steps by about 0.47, and the shown int stays 0 for
			// the first two ticks.
			float addValue=(targetValue-currentValue)/15;
			if(addValue>0){
				while(currentValue<targetValue){
					// Any exception, including an interrupt during sleep, is swallowed and the
					// loop goes on. It ends only on reaching the target or when anim no longer
					// refers to this thread.
					try {
						Thread.sleep(refreshTime);
						// A newer animation replaces this one.
						if(anim!=this) return;
						currentValue+=addValue;
						Message msg=handler.obtainMessage(refreshTopTv);  
						// The shown value is cut to an int and stops at the target.
						msg.arg1=(int) Math.min(currentValue, targetValue);
						handler.sendMessage(msg);
					} catch (Exception e) {
						
					} 
				}
			} else if(addValue<0){
				while(currentValue>targetValue){
					try {
						Thread.sleep(refreshTime);
						if(anim!=this) return;
						currentValue+=addValue;
						Message msg=handler.obtainMessage(refreshTopTv); 
						// Math.max clamps the last downward step so the text never shows a value
						// below the target.
						msg.arg1=(int) Math.max(currentValue, targetValue);
						handler.sendMessage(msg); 
					} catch (Exception e) {
						
					} 
				}
			}else{
				Message msg=handler.obtainMessage(refreshTopTv); 
				msg.arg1=(int) targetValue; 
				handler.sendMessage(msg); 
			}

		}
	}
	
	
	/**
	 * Bound to the main looper so AnminThread's steps update the TextView on the UI thread; arg1
	 * carries the integer to show.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){  
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case refreshTopTv:
				topPercentTv.setText(String.valueOf(msg.arg1));
				break;
			default:
				break;
		}
	}
	};
	
	

	/**
	 * Message code for a percent step and the delay in ms between steps.
	 */
	private static final int refreshTopTv=0;
	private static final int refreshTime=50;
	private static final int refreshTopTvTime=750;
	public static final int HOME_REQUEST_TIME = 0;
	
}
