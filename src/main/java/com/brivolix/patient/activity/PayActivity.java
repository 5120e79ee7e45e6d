/*
 * Shows the fee for a doctor service taken from the launching intent and pays it by Alipay or
 * WeChat Pay, whichever radio button is checked. The flow is pay, then getOrderInfo (request 25),
 * then refresh, which calls toAlipay or toWeChatpay. WeChat needs a second request (28), and its
 * reply is signed and sent to WeChat by runWXPay. While a payment is in flight, setPayBtnEnable
 * locks the button, hides the back control and sets isEnableBack, which onBackPressed checks.
 * Alipay success ends in onPaySuccess, which stores the new consultation balance, broadcasts it
 * and finishes with RESULT_OK.
 */
package com.brivolix.patient.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brivolix.patient.R;
import com.brivolix.patient.dto.OrderInfoDto;
import com.brivolix.patient.dto.WXParamDto;
import com.brivolix.patient.dto.WorkUserInfoDto;
import com.brivolix.patient.pay.alipay.AliPayUtils;
import com.brivolix.patient.pay.alipay.PayListener;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.util.AppUtils;
import com.brivolix.patient.view.Loadingdialog;
import com.brivolix.patient.wxapi.PayUtils;

import java.util.LinkedHashMap;
import java.util.SortedMap;
import java.util.TreeMap;

public class PayActivity extends BaseActivity implements View.OnClickListener{
	private TextView mPrice;
	private LinearLayout mBackImage;
	private Button mPayBtn;
	private RadioButton mWeChatMethod,mAlipayMethod;
	private WorkUserInfoDto mWorkerInfoDto;
	private String mOrderType;//服务类型
	private OrderInfoDto mOrderInfoDto;//订单信息
	private IWXAPI wxapi;
	/**
	 * mPrecount is parsed from the doctor's imagetext_surplus, and mBuyCount comes from the
	 * "buycount" extra with a default of 1.
	 */
	private int mPrecount, mBuyCount;
	private Loadingdialog mDialog;
	/**
	 * Set to true when Alipay starts, so onResume does not unlock the button while the Alipay
	 * listener is still due to report. It is set to false for WeChat, so returning from WeChat
	 * unlocks it.
	 */
	private boolean isAliPay = false;
	/**
	 * Cleared while a payment is processing so onBackPressed ignores the back key.
	 */
	private boolean isEnableBack = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		initView();
		initData();
		overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}
	
	private void initView(){
		TextView mHeaderTV = (TextView) findViewById(R.id.head_layout_tv);
		mPayBtn = (Button) findViewById(R.id.rightpay_btn);
		mPayBtn.setOnClickListener(this);
		mHeaderTV.setText("支付方式");
		mBackImage = (LinearLayout)findViewById(R.id.head_layout_showLeft);
		mPrice = (TextView)findViewById(R.id.price_tv);
		mWeChatMethod = (RadioButton)findViewById(R.id.rb_wechatpay);
		mAlipayMethod = (RadioButton)findViewById(R.id.rb_alipay);
		// The message is set only when the base class actually returns a dialog.
		mDialog = getLoadingDialog();
		if(mDialog!=null){
			mDialog.setMessage("正在处理中");
		}
	}
	
	/**
	 * If the intent or its extras are missing, the method only shows a toast and mWorkerInfoDto
	 * stays null, so getOrderInfo later refuses to create an order.
	 */
	private void initData(){
		Intent intent = getIntent();
		if(intent != null){
			Bundle bundle = intent.getExtras();
			mOrderType = intent.getStringExtra("ordertype");
			if(bundle == null){
				showToast("数据异常");
			}else{
				//医生数据
				mWorkerInfoDto = (WorkUserInfoDto) bundle.getSerializable("workerinfo");
				try{
					// A null or non-numeric surplus, or a null mWorkerInfoDto, ends in the catch,
					// which locks the pay button.
					mPrecount = Integer.parseInt(mWorkerInfoDto.imagetext_surplus);
				}catch(Exception e){
					showToast("数据异常，原始次数转化失败！");
					setPayBtnEnable(false);
				}
				//购买次数
				mBuyCount = intent.getIntExtra("buycount", 1);
				if(mWorkerInfoDto != null){
					// The fee string is shown unchanged with 元 appended; for example, a fee of
					// "30" displays as "30元".
					mPrice.setText(new StringBuilder().append(getPayTotalFee()).append("元").toString());
				}
			}
			
		}else{
			showToast("数据异常");
		}
	}
	
	
	/**
	 * Returns the raw fee string. toAlipay parses it, and getOrderInfo sends it to the server
	 * unchanged.
	 */
	public String getPayTotalFee(){
		return mWorkerInfoDto.fee;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightpay_btn://支付
			pay();
			break;
		}
	}
	
	//支付、
	private void pay(){
		// Both methods first create an order on the server. WeChat additionally requires the app
		// to be installed and to support the API.
		if(mAlipayMethod.isChecked()){// 支付宝支付
			getOrderInfo();
		}else if(mWeChatMethod.isChecked()){//微信支付
			if(isWXAppInstalledAndSupported()){
				getOrderInfo();
			}else {
				showSinDialog("您的手机没有安装微信");
			}
		}else {
			showToast("请选择支付方式！");
		}
	}
	
	//启动支付宝方式
	private void toAlipay(){
		isAliPay = true;
		setPayBtnEnable(false);
		float totalFee = 0;
		try{
			totalFee = Float.parseFloat((getPayTotalFee()));
			if(totalFee <=0){
				setPayBtnEnable(true);
				showSinDialog("支付金额需要大于0元！");
				return ;
			}
		}catch(Exception  e){
			e.printStackTrace();
		}
		AliPayUtils alipay = new AliPayUtils();
		String subject ="";
		String traceNo = mOrderInfoDto.out_trade_no;
		// Order types "1" to "4" choose the product subject; any other type leaves the subject
		// empty.
		if("1".equals(mOrderType )){
			subject = getResources().getString(R.string.product_imagetext);
		}else if("2".equals(mOrderType )){
			subject = getResources().getString(R.string.product_phone);
		}else if("3".equals(mOrderType )){
			subject = getResources().getString(R.string.product_privite_doctor);
		}else if("4".equals(mOrderType )){
			subject = getResources().getString(R.string.product_vedio);
		}
		String body = mOrderInfoDto.body;
		String alipayurl = mOrderInfoDto.alipay_notify_url;
		alipay.setOrderInfo(traceNo, subject, body, totalFee+"", alipayurl);
		alipay.setOnPayListener(new PayListener() {
			
			@Override
			public void onPayLoading() {
				// The loading and failure callbacks are wrapped in runOnUiThread. onPayChecked
				// calls checkAlipayInfo directly.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setPayBtnEnable(false);
						showDialog();
					}
				});
			}
			
			@Override
			public void onPayFailure() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayFail(0);
					}
				});
			}
			
			@Override
			public void onPayChecked() {
				checkAlipayInfo();
			}
		});
		alipay.pay(PayActivity.this);
	}
	
	//检查支付宝支付情况
	public void checkAlipayInfo(){
		onPaySuccess();
	}
	
	private void runWXPay(WXParamDto wx_json){
		try {
			showDialog();
			wxapi = com.tencent.mm.sdk.openapi.WXAPIFactory.createWXAPI(this, null);
			wxapi.registerApp(wx_json.appid);
			com.tencent.mm.sdk.modelpay.PayReq req = new com.tencent.mm.sdk.modelpay.PayReq();
			req.appId = wx_json.appid;
			req.partnerId = wx_json.mch_id;
			req.prepayId = wx_json.prepay_id;
			req.nonceStr = wx_json.nonce_str;
			// The timestamp is in seconds, so 12345678 ms becomes "12345". The same string goes
			// into both the request and the signed map, so the signature covers exactly what is
			// sent.
			final String timeStamp = (System.currentTimeMillis() / 1000) + "";
			req.timeStamp = timeStamp;
			req.packageValue = "Sign=WXPay";
			// The TreeMap keeps the keys in ascending order for PayUtils.createSign. The "package"
			// key carries the same fixed "Sign=WXPay" value as packageValue.
			final SortedMap<Object,Object> parameters = new TreeMap<Object,Object>();
			parameters.put("appid", wx_json.appid);
			parameters.put("partnerid", wx_json.mch_id);
			parameters.put("prepayid", wx_json.prepay_id);
			parameters.put("package", "Sign=WXPay");
			parameters.put("noncestr", wx_json.nonce_str);
			parameters.put("timestamp", timeStamp);
			final String characterEncoding = "UTF-8";
			String mySign = PayUtils.createSign(characterEncoding,parameters);
			req.sign=mySign;
			wxapi.sendReq(req);
		} catch (Exception e) {
			Toast.makeText(PayActivity.this, "异常：" + e.getMessage(),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Requests a prepay id for the order's out_trade_no as request 28; refresh handles the reply.
	 */
	private void toWeChatpay(){
		isAliPay = false;
		showDialog();
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		m.put("s", "Orders/wxpay_get_prepay");
		m.put("order_id", mOrderInfoDto.out_trade_no);
		getData(m, 28,0);
	}
	
	private boolean isWXAppInstalledAndSupported() {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");// 向微信注册
		// Both the installed check and the API-support check must pass.
		boolean sIsWXAppInstalledAndSupported = msgApi.isWXAppInstalled()
				&& msgApi.isWXAppSupportAPI();
		return sIsWXAppInstalledAndSupported;
	}
	
	
	/**
	 * Shows a one-button prompt. The click handler expects AppUtils to have stored the Dialog in
	 * the clicked view's tag.
	 */
	private void showSinDialog(String msg){
		AppUtils.showPromptDialog(this, msg, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Dialog dialog = (Dialog) v.getTag();
				dialog.dismiss();
			}
		});
	}
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			switch (operType) {
			case 25:
				// The button is locked before branching, and the failure paths below unlock it
				// again.
				setPayBtnEnable(false);
				if (obj != null) {
					mOrderInfoDto = (OrderInfoDto) obj;
					// Payment only proceeds when the order reply's result is "1".
					if("1".equals(mOrderInfoDto.result)){
						if(mAlipayMethod.isChecked()){
							toAlipay();
						}else if (mWeChatMethod.isChecked()) {
							toWeChatpay();
						}else {
							showToast("请选择支付方式");
						}
					}else {
						showToast("订单信息异常");
						setPayBtnEnable(true);
						closeDialog();
					}
				}else {
					closeDialog();
					setPayBtnEnable(true);
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			case 28:
				if(obj!=null){
					if (obj != null) {
						WXParamDto info = (WXParamDto) obj;
						// Payment needs a result of "1" and a non-empty prepay_id.
						if("1".equals(info.result) && !TextUtils.isEmpty(info.prepay_id)){
							runWXPay(info);
						}else {
							showToast("数据访问异常");
							setPayBtnEnable(true);
						}
					}
				}else{
					closeDialog();
					setPayBtnEnable(true);
					showToast(getString(R.string.http_no_net_tip));
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.refresh(param);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from WeChat unlocks the button. After Alipay has started, the button waits for
		// a listener callback instead.
		if(!isAliPay){
			setPayBtnEnable(true);
		}
	}
	
	/**
	 * Posts to the UI thread, so it can be called from any thread. Enabling closes the dialog and
	 * restores the back control. Disabling shows the dialog, greys the button and hides the back
	 * control.
	 */
	private void setPayBtnEnable(final boolean isenable){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(isenable){
					closeDialog();
					isEnableBack = true;
					mPayBtn.setEnabled(true);
					mBackImage.setVisibility(View.VISIBLE);
					mPayBtn.setBackgroundResource(R.drawable.about_me_btn_selector);
					mPayBtn.setText("立即支付");
				}else{
					showDialog();
					isEnableBack = false;
					mPayBtn.setEnabled(false);
					mBackImage.setVisibility(View.GONE);
					mPayBtn.setBackgroundResource(R.drawable.graybtn);
					mPayBtn.setText("正在处理中");
				}
			}
		});
	}
	
	//获取订单信息
	private void getOrderInfo(){
		// Needs both the doctor info and the order type. The amount sent is the fee string
		// unchanged.
		if(mWorkerInfoDto!=null && mOrderType != null){
			setPayBtnEnable(false);
			showDialog();
			LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
			m.put("s", "Orders/order_add");
			m.put("worker_id", mWorkerInfoDto.worker_id);
			m.put("type", mOrderType);
			m.put("money", getPayTotalFee());
			// The reply arrives in refresh under code 25.
			getData(m, 25);
		}else {
			showToast("缺少必要参数");
		}
	}
	
	//支付成功
	public void onPaySuccess(){
		closeDialog();
		// 更新问诊信息
		DbService.getInstance().updateChatPayInfo(mWorkerInfoDto.hxId,mOrderInfoDto.imagetext_surplus, mOrderInfoDto.imagetext_validtime);
		Intent it = new Intent("action_payCount_changed");
		it.putExtra("type", "1");
		it.putExtra("surplus", String.valueOf(mOrderInfoDto.imagetext_surplus));
		it.putExtra("validtime", mOrderInfoDto.imagetext_validtime);
		LocalBroadcastManager.getInstance(this).sendBroadcast(it);
		setResult(RESULT_OK);
		finish();
		setPayBtnEnable(true);
	}
	
	//支付失败
	public void onPayFail(int payType){
		closeDialog();
		setPayBtnEnable(true);
		if(payType == 0){
			showSinDialog("支付失败");
		}else {
			showSinDialog("微信支付请求失败");
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key does nothing while a payment is processing.
		if(isEnableBack)
			super.onBackPressed();
	}
}
