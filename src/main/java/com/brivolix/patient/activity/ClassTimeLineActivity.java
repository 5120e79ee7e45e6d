/*
 * Shows one lesson's timeline of articles. The lessonid extra is sent to "Lesson/step" with tag
 * 30, and countInfo merges the returned nodes and articles into ClassTimeLineDto rows. Tapping a
 * row opens its url in WebViewActivity. The data reloads on retry, on pull-to-refresh, and on a
 * REFRUSH broadcast. The receiver is registered in initData and unregistered in onDestroy.
 * getLessonList sends tag 32, and on success refresh opens ClassTimeSettingActivity with resource
 * "4" and the returned lesson.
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
import android.widget.ListView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.adapter.ClassTimeLineAdapter;
import com.brivolix.patient.dto.ArticlesDictDto;
import com.brivolix.patient.dto.ClassTimeLineDto;
import com.brivolix.patient.dto.LessonDto;
import com.brivolix.patient.dto.LessonStepDto;
import com.brivolix.patient.dto.NodeDictDto;
import com.brivolix.patient.util.DateUtil;
import com.brivolix.patient.util.StringUtil;
import com.brivolix.patient.view.LoadingLayout;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshBase;
import com.brivolix.patient.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ClassTimeLineActivity extends BaseActivity {
	
	/**
	 * Any broadcast with this action reloads the timeline while the receiver is registered.
	 */
	public static final String REFRUSH = "refresh.stageactivity.for.settingtime";
	private PullToRefreshListView mListView;
	private LoadingLayout mLoadignLayout;
	private TextView mHeaderTV;
	private ClassTimeLineAdapter mAdapter;
	
	private String mLessonId;
	private String mLessonName;
	private LessonDto mLessonDto;
	/**
	 * countInfo rebuilds this list from scratch on each successful load.
	 */
	private List<ClassTimeLineDto> mStages;
	
	private BroadcastReceiver mReceiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stage);
		// initView must run first because initData uses the views it finds.
		initView();
		initData();
		overridePendingTransition(R.anim.enter_righttoleft,R.anim.noanim);
	}
	
	private void initView() {
		mLoadignLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		mListView = (PullToRefreshListView) findViewById(R.id.lv);
		mHeaderTV = (TextView) findViewById(R.id.head_layout_tv);
	}
	
	private void initData() {
		Intent it = getIntent();
		mLessonDto = (LessonDto) it.getSerializableExtra("dto");
		mLessonId = it.getStringExtra("lessonid");
		mLessonName = it.getStringExtra("lessonname");

		if (!TextUtils.isEmpty(mLessonName)) {
			mHeaderTV.setText(mLessonName);
		}
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(mAdapter != null){
					// The list position is shifted down by one before the lookup, so position 1
					// maps to the first adapter row. Until a load has created mAdapter, taps do
					// nothing.
					ClassTimeLineDto item = (ClassTimeLineDto) mAdapter.getItem(position - 1);
					Intent it = new Intent(ClassTimeLineActivity.this,WebViewActivity.class);
					it.putExtra("title", item.subject);
					it.putExtra("url", item.url);
					it.putExtra("noSetTitleContent", true);
					startActivity(it);
				}
			}
		});
		// The loading state is shown here and on broadcast reloads. Retry and pull-to-refresh
		// fetch without showing it.
		mLoadignLayout.showLoading();
		getStageData();
		
		mLoadignLayout.setOnRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStageData();
			}
		});
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getStageData();
			}
		});
		mReceiver = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (REFRUSH.equals(action)) {
					mLoadignLayout.showLoading();
					getStageData(); 
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(REFRUSH);
		// onDestroy unregisters this receiver.
		registerReceiver(mReceiver, filter);
	}
	private void getStageData(){
		// Without a lesson id it only shows a toast, and the loading view stays as it was.
		if (TextUtils.isEmpty(mLessonId)) {
			showToast("数据错误！");
		} else {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "Lesson/step");
			map.put("lesson_id", mLessonId);
			getData(map, 30, 0);
		}
	}
	public void getLessonList(){
		if (TextUtils.isEmpty(mLessonId)) {
			showToast("数据错误！");
		} else {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "lesson/get_list");
			map.put("timestamp", DateUtil.getTimeStamp(0));
			map.put("lesson_id", mLessonId);
			getData(map, 32, 1);
		}
	}
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try{
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			case 30:
				// The pull indicator is stopped whether or not a response arrived.
				mListView.onRefreshComplete();
				if(obj != null){
					LessonStepDto dto = (LessonStepDto) obj;
					if ("1".equals(dto.result)) {
						countInfo(dto);
						mLoadignLayout.showContent();
					}else {
						mLoadignLayout.showErrorByText(dto.message);
						showToast(dto.message); 
					}
				}else{
					mLoadignLayout.showError();
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			case 32:
				// Casting null is allowed in Java, so the null check can come after the cast.
				LessonDto dto = (LessonDto) obj;
				if(dto != null){
					if ("1".equals(dto.result)) {
						// Replaces the lesson passed in the intent. This activity stays open under
						// the settings screen.
						mLessonDto = dto;
						Intent it = new Intent(this, ClassTimeSettingActivity.class);
						it.putExtra("resource", "4");
						it.putExtra("dto", mLessonDto);
						startActivity(it);
					}else {
						mLoadignLayout.showErrorByText(dto.message);
						showToast(dto.message); 
					}
				}else{
					mLoadignLayout.showError();
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			default:
				break;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		super.refresh(param);
	}
	
	private void countInfo(LessonStepDto dto){
		List<NodeDictDto> nodes = dto.nodes;
		List<ArticlesDictDto> articles = dto.articles;
		mStages = new ArrayList<ClassTimeLineDto>();
		// Each node is compared against every article. Node index i pairs with articles whose node
		// field is i+1, so the first node (i=0) takes articles with node "1".
		for (int i = 0; i < nodes.size(); i++) {
			for (int j = 0; j < articles.size(); j++) {
				ClassTimeLineDto stage = new ClassTimeLineDto();
				if (String.valueOf(i+1).equals(articles.get(j).node)) {
					stage.id = articles.get(j).id;
					stage.subject = articles.get(j).subject;
					stage.intro = articles.get(j).intro;
					stage.date = DateUtil.TimeStamp2StageDate(articles.get(j).node_date);
					stage.date_desc = nodes.get(i).node_name + getDayDesc(articles.get(j).node_diff);
					stage.url = articles.get(j).url;
					stage.isDisplayTitle = true;
					// The check uses ClassTimeLineDto's equality rule. A row equal to one already
					// in the list hides its title and circle. A new row shows the circle only when
					// node_diff is "0".
					if (mStages.contains(stage)) {
						stage.isDisplayTitle = false;
						stage.isShowCircle = false;
					} else if (articles.get(j).node_diff.equals("0")){
						stage.isShowCircle = true;
					}
					try{
						// Only rows whose node_diff is between -90 and 90 inclusive are kept. For
						// example, "-91" is dropped, and text that is not a number throws, is
						// caught, and is dropped.
						int diffDays = Integer.parseInt(articles.get(j).node_diff);
						if(diffDays <= 90 && diffDays >= -90){
							mStages.add(stage);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The first load creates the adapter. Later loads replace its data.
		if(mAdapter == null){
			mAdapter = new ClassTimeLineAdapter(mStages,this);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setDatas(mStages);
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the day label from node_diff. "0" gives "当天". "5" gives "后第" + toHZ("5") + "天". Any
	 * text containing "-" has every "-" removed, so "-3" gives "前" + toHZ("3") + "天".
	 */
	public String getDayDesc(String diff){
		if(diff.contains("-")){
			return "前" + StringUtil.toHZ(diff.replace("-", "")) + "天";
		}else{
			if(diff.equals("0")){
				return "当天";
			}
			return "后第" + StringUtil.toHZ(diff) + "天";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// initData must have run, since it is what creates and registers mReceiver.
		unregisterReceiver(mReceiver);
	}
	
}
