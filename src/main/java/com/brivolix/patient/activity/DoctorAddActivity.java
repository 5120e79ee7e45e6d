/*
 * Shows a doctor's profile passed in the "DoctorDetails" extra and, from its single button, either
 * adds the doctor or opens a chat. initView binds the views, initData reads the extra and fills
 * them through bindDoctorInfo, and onClick picks the path from the focused flag. Adding sends a
 * request with operation code 24; refresh then fetches chat contacts in the background and opens
 * the chat, which also ends this screen.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.BaseDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.easemob.task.AsyncGetChatListTask;
import com.brivolix.patient.easemob.ui.ChatActivity;
import com.brivolix.patient.util.Options;

import java.util.LinkedHashMap;

public class DoctorAddActivity extends BaseActivity implements View.OnClickListener {

	private TextView mUserName;
	private ImageView mPhoto;
	private TextView mUserType;
	private TextView mPersonalMessage;
	private TextView mSchool;
	private TextView mWorkTitle;
	private Button mCommit;

	/**
	 * Doctor from the launching Intent; onClick, the request map and the chat Intent all read from
	 * it.
	 */
	private WorkUserInfoDto mWorkUserInfo;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_doctor);
		initView();
		initData();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// 设置标题
		((TextView) findViewById(R.id.head_layout_tv)).setText("添加医生");
		mCommit = (Button) findViewById(R.id.commit);
		mCommit.setOnClickListener(this);
		mUserName = (TextView) findViewById(R.id.username);
		mPhoto = (ImageView) findViewById(R.id.photo);
		mUserType = (TextView) findViewById(R.id.hasimage);
		mPersonalMessage = (TextView) findViewById(R.id.personmessage);
		mSchool = (TextView) findViewById(R.id.school);
		mWorkTitle = (TextView) findViewById(R.id.worktitle);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();

			// ImageLoader
			mImageLoader = ImageLoader.getInstance();
			// The shared loader is configured with the application context only if no earlier
			// screen did so.
			if (!mImageLoader.isInited()) {
				Options.initImageLoaderConfiguration(ImageLoader.getInstance(),
						getApplicationContext());
			}
			mOptions = Options.getListOptions();

			// bindDoctorInfo runs only when the extra holds a doctor; otherwise the views keep
			// their layout defaults.
			mWorkUserInfo = (WorkUserInfoDto) bundle.get("DoctorDetails");
			if (mWorkUserInfo != null) {
				bindDoctorInfo();
			}
		}

	}

	/**
	 * 绑定数据
	 */
	private void bindDoctorInfo() {
		mUserName.setText(mWorkUserInfo.realname);
		// The type badge is shown only for check_status "3" or "4"; within that, userType "1",
		// "2", "3" and "9" select the doctor, nurse, bachelor and official colour and label, and
		// any other type leaves the badge visible with its layout defaults.
		if ("3".equals(mWorkUserInfo.check_status)
				|| "4".equals(mWorkUserInfo.check_status)) {
			mUserType.setVisibility(View.VISIBLE);
			if ("1".equals(mWorkUserInfo.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_doctor));
				mUserType.setText(getResources().getString(R.string.user_type_doctor));
			} else if ("2".equals(mWorkUserInfo.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_nurse));
				mUserType.setText(getResources().getString(R.string.user_type_nurse));
			} else if ("3".equals(mWorkUserInfo.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_bachelor));
				mUserType.setText(getResources().getString(R.string.user_type_bachelor));
			} else if ("9".equals(mWorkUserInfo.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_official));
				mUserType.setText(getResources().getString(R.string.user_type_official));
			} 
		} else {
			mUserType.setVisibility(View.GONE);
		}
		mWorkTitle.setText(mWorkUserInfo.worktitle);
		if (TextUtils.isEmpty(mWorkUserInfo.be_good_at)) {
			// An empty specialty shrinks the text view to one pixel high rather than hiding it.
			mPersonalMessage.setHeight(1);
		} else {
			mPersonalMessage.setText(mWorkUserInfo.be_good_at);
		}
		// Hospital name and office are joined by a full-width space.
		mSchool.setText(mWorkUserInfo.hospital_name + "　"
				+ mWorkUserInfo.hospital_office);
		mImageLoader.displayImage(mWorkUserInfo.usericon, mPhoto, mOptions);
		// The label is fixed to the consult text whatever the focused value; onClick alone decides
		// between adding and chatting.
		mCommit.setText("立即咨询");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// A focused value of "0" sends the add request first; any other value goes straight to the
		// chat.
		case R.id.commit:
			// 0表示尚未添加该医生
			if ("0".equals(mWorkUserInfo.focused)) {
				addDoctor();
			} else {
				enterChatActivity();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * 添加一个医生
	 */
	private void addDoctor() {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		map.put("s", "Chat/attention_add");
		map.put("id", mWorkUserInfo.worker_id);
		map.put("type", "workers");
		// The reply comes back to refresh under operation code 24.
		getData(map, 24);
	}

	/**
	 * 进入聊天界面
	 */
	private void enterChatActivity() {
		Intent it = new Intent(mContext, ChatActivity.class);
		it.putExtra("DoctorDetails", mWorkUserInfo);
		it.putExtra("userId", mWorkUserInfo.hxId);
		startActivity(it);
		// Finishing here means going back from the chat skips this profile screen.
		finish();
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			case 24:
				// Only code 24 closes the progress dialog.
				closeDialog();
				if (obj != null) {
					BaseDto dto = (BaseDto) obj;
					// On success the contact list is fetched in the background while the chat
					// opens at once; a failed result and a null reply both show the same
					// no-network tip.
					if ("1".equals(dto.result)) {

						// 1:拉取环信联系人
						new AsyncGetChatListTask().execute();

						// 2:进入聊天界面
						enterChatActivity();

					} else {
						showToast(getString(R.string.http_no_net_tip));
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
}
