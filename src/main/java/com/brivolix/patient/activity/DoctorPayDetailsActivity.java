/*
 * Shows a doctor's profile and service prices, and starts the purchase of an image-text
 * consultation with the chat partner whose hx id arrives in the "workerid" extra. onCreate binds
 * the views; initData then looks up the ChatDto in the local DB and, if one is found, runs
 * AsyncSendChatReadForDetailTask. When that task succeeds, getDoctorDetails requests the doctor
 * info, and refresh stores the reply in mWorkUserInfoDto and binds it through bindData. The pay
 * button either places a free order directly (tag 31) or hands the doctor info to PayActivity. The
 * screen finishes when the free order succeeds or when PayActivity returns RESULT_OK.
 */
package com.brivolix.patient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.OrderInfoDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.easemob.dto.ChatDto;
import com.brivolix.patient.easemob.task.AsyncSendChatReadForDetailTask;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.util.Options;
import com.brivolix.patient.util.StringUtil;
import com.brivolix.patient.view.LoadingLayout;
import com.brivolix.patient.view.ServiceSelectView;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorPayDetailsActivity extends BaseActivity implements OnClickListener {

	/**
	 * Request code for PayActivity; onActivityResult finishes this screen when that request comes
	 * back with RESULT_OK.
	 */
	private static final int REQUEST_PAY = 1;// 支付返回
	/**
	 * Order types, sent to PayActivity as a string in "ordertype"; the pay button passes
	 * PRODUCT_IMAGETEXT.
	 */
	private static final int PRODUCT_IMAGETEXT = 1;// 图文咨询
	private static final int PRODUCT_PHONE = 2;// 电话咨询
	private static final int PRODUCT_PRIVATE_DOCTOR = 3;// 私人医生
	private static final int PRODUCT_VEDIO = 4;// 视频咨询

	private TextView mHeaderTV;
	private Button mPayBtn;

	private TextView mUserName;
	private ImageView mPhoto;
	private TextView mUserType;
	private TextView mPersonalMessage;
	private TextView mSchool;
	private TextView mWorkTitle;

	private LinearLayout mBottomLayout;
	private TextView mBText2;
	/**
	 * mSS1 is the image-text service priced by fee. mSS2 to mSS4 show the phone, private and video
	 * fees, but clicking any of them only shows the not-yet-open prompt and leaves it unchecked.
	 */
	private ServiceSelectView mSS1;
	private ServiceSelectView mSS2;
	private ServiceSelectView mSS3;
	private ServiceSelectView mSS4;

	private LoadingLayout mLoadingLayout;

	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Doctor info taken from the tag-29 reply; null until that reply arrives, then read by the pay
	 * button, bindData and the free-order reply handling.
	 */
	private WorkUserInfoDto mWorkUserInfoDto;
	/**
	 * Reply to the free order request (tag 31).
	 */
	private OrderInfoDto mOrderInfoDto;

	/**
	 * Local chat record for the doctor; supplies toRealName for the header and toLocalId as the
	 * worker_id of the details request.
	 */
	private ChatDto chatDto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doctor_paydetails);
		initView();
		initData();

		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);

	}

	private void initView() {

		mLoadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		mHeaderTV = (TextView) findViewById(R.id.head_layout_tv);
		mPayBtn = (Button) findViewById(R.id.pay_btn);
		mPayBtn.setOnClickListener(this);
		mUserName = (TextView) findViewById(R.id.username);
		mPhoto = (ImageView) findViewById(R.id.photo);
		mUserType = (TextView) findViewById(R.id.hasimage);
		mPersonalMessage = (TextView) findViewById(R.id.personmessage);
		mSchool = (TextView) findViewById(R.id.school);
		mWorkTitle = (TextView) findViewById(R.id.worktitle);

		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		mBText2 = (TextView) findViewById(R.id.btext2);
		// Appends the service phone number and a full stop to the text the layout already gives
		// btext2.
		String text2Temp = mBText2.getText().toString().trim();
		text2Temp += "400-000-0000" + "。";
		mBText2.setText(text2Temp);

		mSS1 = (ServiceSelectView) findViewById(R.id.ss_1);
		mSS2 = (ServiceSelectView) findViewById(R.id.ss_2);
		mSS3 = (ServiceSelectView) findViewById(R.id.ss_3);
		mSS4 = (ServiceSelectView) findViewById(R.id.ss_4);

		// All four service views and the pay button route to onClick below.
		mSS1.setOnClickListener(this);
		mSS2.setOnClickListener(this);
		mSS3.setOnClickListener(this);
		mSS4.setOnClickListener(this);
	}

	private void initData() {
		// The image loader is a shared singleton; it is configured here only if it is not yet
		// initialised, because displayImage in bindDoctorInfo uses it.
		mImageLoader = ImageLoader.getInstance();
		if (!mImageLoader.isInited()) {
			Options.initImageLoaderConfiguration(ImageLoader.getInstance(), getApplicationContext());
		}
		mOptions = Options.getListOptions();

		// The extra is used as the chat hx id in the local DB. With no extra or no match, chatDto
		// stays null; a toast and the error view show, and Retry only shows an error text.
		String workerId = getIntent().getStringExtra("workerid");
		if (!TextUtils.isEmpty(workerId)) {
			chatDto = DbService.getInstance().selectChatDtoByHxId(workerId);
		}
		// Loading is shown before the branch so that, when chatDto is missing, the error state
		// below replaces it.
		mLoadingLayout.showLoading();
		if (chatDto != null) {
			if(!TextUtils.isEmpty(chatDto.toRealName)) {
				mHeaderTV.setText(chatDto.toRealName);
			}
			sendPayCount();
		} else {
			mLoadingLayout.showError();
			showToast("服务器数据异常，请稍后尝试");
		}

		// Retry restarts the whole chain from sendPayCount, so a failure in either request can be
		// recovered with one tap.
		mLoadingLayout.setOnRetryClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (chatDto != null) {
					sendPayCount();
				} else {
					mLoadingLayout.showErrorByText("数据异常");
					showToast("数据异常");
				}
			}
		});
	}

	/**
	 * Requests the doctor's details keyed by chatDto.toLocalId; if that id is empty, nothing is
	 * sent and the loading view is left unchanged.
	 */
	private void getDoctorDetails() {
		if(!TextUtils.isEmpty(chatDto.toLocalId)) {
			mLoadingLayout.showLoading();
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			map.put("s", "Chat/doctor_info");
			map.put("worker_id", chatDto.toLocalId);
			// Tag 29 is the case refresh uses to treat the reply as a WorkUserInfoDto.
			getData(map, 29, 0);
		}
	}
	
	/**
	 * First step of loading. Both callbacks post back with runOnUiThread before touching views,
	 * and only onSuccess moves on to getDoctorDetails.
	 */
	private void sendPayCount() {
		new AsyncSendChatReadForDetailTask(new AsyncSendChatReadForDetailTask.chatDataCallback() {

			@Override
			public void onSuccess() {
				DoctorPayDetailsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getDoctorDetails();
					}
				});
			}

			@Override
			public void onError(final String errorId, final String errorMsg) {
				DoctorPayDetailsActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// errorId "0" is handled as no network and shows the generic error view.
						// "1" carries a server message that is shown as it is. Any other id falls
						// back to a fixed data-error text.
						if ("0".equals(errorId)) {
							showToast(getString(R.string.http_no_net_tip));
							mLoadingLayout.showError();
						} else if ("1".equals(errorId)) {
							showToast(errorMsg);
							mLoadingLayout.showErrorByText(errorMsg);
						} else {
							showToast("数据异常");
							mLoadingLayout.showErrorByText("数据异常");
						}
					}
				});
			}
		}).execute();
	}

	@Override
	public void onClick(View v) {
		// Only mSS1 can become checked, and only when is_service is not "0"; the other three
		// always prompt and stay unchecked. setPayBtnText changes the label only for a checked
		// view.
		switch ((v.getId())) {
		case R.id.ss_1:
			if ("0".equals(mWorkUserInfoDto.is_service)) {
				showPromptDialog();
				mSS1.setUnChecked();
				setPayBtnText(mSS1);
			} else {
				mSS1.setChecked();
				setPayBtnText(mSS1);
			}
			break;
		case R.id.ss_2:
			showPromptDialog();
			mSS2.setUnChecked();
			setPayBtnText(mSS2);
			break;
		case R.id.ss_3:
			showPromptDialog();
			mSS3.setUnChecked();
			setPayBtnText(mSS3);
			break;
		case R.id.ss_4:
			showPromptDialog();
			mSS4.setUnChecked();
			setPayBtnText(mSS4);
			break;
		case R.id.pay_btn:
			// A fee that formats to "0" skips PayActivity. The button is disabled to block a
			// second submit, and a type-1 order with money "0" is placed directly; case 31 in
			// refresh re-enables the button.
			if (mWorkUserInfoDto != null && StringUtil.formatPrice(mWorkUserInfoDto.fee).equals("0")) {
				mPayBtn.setEnabled(false);
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "Orders/order_add");
				map.put("worker_id", mWorkUserInfoDto.worker_id);
				map.put("type", "1");
				map.put("money", "0");
				getData(map, 31, 1);
			} else {
				// Paid path: needs a details reply with result "1" and the image-text service
				// checked; otherwise a toast says what is missing.
				if (mWorkUserInfoDto != null && mWorkUserInfoDto.result.equals("1")) {
					if (mSS1.getCheckedState()) {
						enterPay(mWorkUserInfoDto, PRODUCT_IMAGETEXT);
					} else {
						showToast("请选择要购买的服务！");
						return;
					}
				} else {
					showToast("缺少参数");
				}
			}
			break;
		default:
			break;
		}
	}

	private void enterPay(WorkUserInfoDto obj, int type) {
		// Exactly one unit is bought. The doctor info travels both as a serializable in the bundle
		// and as the worker id string.
		int count = 1;
		Intent it = new Intent(DoctorPayDetailsActivity.this, PayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("workerinfo", obj);
		it.putExtras(bundle);
		it.putExtra("workerid", mWorkUserInfoDto.worker_id);
		it.putExtra("ordertype", type + "");
		it.putExtra("buycount", count);
		startActivityForResult(it, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		// Only a successful return from PayActivity closes this screen; any other result leaves
		// the user here to choose again.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PAY:
				finish();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void refresh(Object... param) {
		// param[0] is the request tag and param[1] the parsed reply, and a null reply is handled
		// as a network failure. A failed cast or a short array is caught and only logged.
		super.refresh(param);

		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			case 29:
				if (obj == null) {
					mLoadingLayout.showError();
					showToast(getString(R.string.http_no_net_tip));
				} else {
					// Stored even when result is not "1", so that the pay button shows "缺少参数"
					// instead of doing nothing.
					mWorkUserInfoDto = (WorkUserInfoDto) obj;
					if ("1".equals(mWorkUserInfoDto.result)) {
						mBottomLayout.setVisibility(View.VISIBLE);
						bindData();
						mLoadingLayout.showContent();
					} else {
						mLoadingLayout.showErrorByText(mWorkUserInfoDto.message);
						showToast(mWorkUserInfoDto.message);
					}
				}
				break;
			// On success, the remaining image-text count and the valid time are written to the
			// local chat record. They are also broadcast locally as "action_payCount_changed" with
			// type "0", so listening screens update before this one finishes.
			case 31: {
				if (obj == null) {
					closeDialog();
					mPayBtn.setEnabled(true);
					showToast(R.string.http_no_net_tip);
				} else {
					mOrderInfoDto = (OrderInfoDto) obj;
					if ("1".equals(mOrderInfoDto.result)) {
						DbService.getInstance().updateChatPayInfo(mWorkUserInfoDto.hxId, mOrderInfoDto.imagetext_surplus,
								mOrderInfoDto.imagetext_validtime);
						Intent it = new Intent("action_payCount_changed");
						it.putExtra("type", "0");
						it.putExtra("surplus", String.valueOf(mOrderInfoDto.imagetext_surplus));
						it.putExtra("validtime", mOrderInfoDto.imagetext_validtime);
						LocalBroadcastManager.getInstance(this).sendBroadcast(it);
						finish();
					} else {
						mLoadingLayout.showErrorByText(mOrderInfoDto.message);
						showToast(mOrderInfoDto.message);
					}
					// Re-enabled after every non-null reply, whether the order succeeded or not.
					mPayBtn.setEnabled(true);
				}
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mSS1's checked state mirrors is_service. When is_service is "0", the pay button is also
	 * greyed out and disabled, so neither pay path in onClick can run.
	 */
	private void bindData() {
		if (mWorkUserInfoDto != null) {
			if ("0".equals(mWorkUserInfoDto.is_service)) {
				mSS1.setUnChecked();
			} else {
				mSS1.setChecked();
			}
			bindDoctorInfo();
			mSS1.setBottomText(getDisplayPay(mWorkUserInfoDto.fee));
			mSS2.setBottomText(getDisplayPay(mWorkUserInfoDto.phone_fee));
			mSS3.setBottomText(getDisplayPay(mWorkUserInfoDto.private_fee));
			mSS4.setBottomText(getDisplayPay(mWorkUserInfoDto.video_fee));
			// The label follows mSS1 only, because it is the one service that can be bought here.
			setPayBtnText(mSS1);
			if ("0".equals(mWorkUserInfoDto.is_service)) {
				mPayBtn.setBackgroundResource(R.drawable.graybtn);
				mPayBtn.setEnabled(false);
			}
		}
	}

	/**
	 * Returns "免费" (free) when the formatted price is "0"; otherwise returns the formatted price
	 * with a yuan-per-20-messages unit.
	 */
	private String getDisplayPay(String price) {
		if (StringUtil.formatPrice(price).equals("0")) {
			return "免费";
		} else {
			return StringUtil.formatPrice(price) + "元/20条";
		}
	}

	private void setPayBtnText(ServiceSelectView view) {
		if (view.getCheckedState()) {
			// Compares against the exact string getDisplayPay returns for a zero price, so the two
			// methods must stay in step. A free service gets "立即咨询" (consult now), anything else
			// "立即购买" (buy now).
			if (view.getBottomText().equals("免费")) {
				mPayBtn.setText("立即咨询");
			} else {
				mPayBtn.setText("立即购买");
			}
		}
	}

	private void bindDoctorInfo() {
		mUserName.setText(mWorkUserInfoDto.realname);
		// The type badge is shown only for check_status "3" or "4". Within that, userType "1",
		// "2", "3" and "9" each set a colour and label; any other userType leaves the badge
		// visible with its existing colour and text.
		if ("3".equals(mWorkUserInfoDto.check_status) || "4".equals(mWorkUserInfoDto.check_status)) {
			mUserType.setVisibility(View.VISIBLE);
			if ("1".equals(mWorkUserInfoDto.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_doctor));
				mUserType.setText(getResources().getString(R.string.user_type_doctor));
			} else if ("2".equals(mWorkUserInfoDto.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_nurse));
				mUserType.setText(getResources().getString(R.string.user_type_nurse));
			} else if ("3".equals(mWorkUserInfoDto.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_bachelor));
				mUserType.setText(getResources().getString(R.string.user_type_bachelor));
			} else if ("9".equals(mWorkUserInfoDto.userType)) {
				mUserType.setBackgroundColor(ContextCompat.getColor(mContext, R.color.user_type_official));
				mUserType.setText(getResources().getString(R.string.user_type_official));
			}
		} else {
			mUserType.setVisibility(View.INVISIBLE);
		}
		mWorkTitle.setText(mWorkUserInfoDto.worktitle);

		if (TextUtils.isEmpty(mWorkUserInfoDto.be_good_at)) {
			// An empty specialty collapses the text view to a height of 1 pixel instead of leaving
			// blank space.
			mPersonalMessage.setHeight(1);
		} else {
			mPersonalMessage.setText(mWorkUserInfoDto.be_good_at);
		}
		// Hospital name and department are joined by a full-width space.
		mSchool.setText(mWorkUserInfoDto.hospital_name + "　" + mWorkUserInfoDto.hospital_office);
		mOptions = Options.getListOptions();
		mImageLoader.displayImage(mWorkUserInfoDto.usericon, mPhoto, mOptions);
	}

	/**
	 * Every unavailable service shows this "暂未开通" (not yet available) prompt. The dialog to
	 * dismiss is read from the clicked view's tag.
	 */
	private void showPromptDialog() {
		AppUtils.showPromptDialog(this, "暂未开通", new OnClickListener() {

			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();

			}
		});
	}

	/**
	 * Builds a JSON array of to_hx_id and unread count, one entry per ChatDto, and returns null
	 * rather than an empty array. A JSON error ends the loop, and whatever was built up to that
	 * point is returned.
	 */
	private String getJsonData(List<ChatDto> list) {
		JSONArray sendJa = new JSONArray();
		try {
			for (int i = 0; i < list.size(); i++) {
				JSONObject sendJo = new JSONObject();
				sendJo.put("to_hx_id", list.get(i).toHxId);
				sendJo.put("count", list.get(i).unread);
				sendJa.put(i, sendJo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sendJa.length() > 0 ? sendJa.toString() : null;
	}
}
