/*
 * Runs phone-number login with an SMS code. A main-looper Handler carries every timed step: the
 * resend countdown, the delayed code and login requests, the unlock of keyboard animations, and
 * timeouts for tracked animations. Request replies come back through refresh, with code 10 for the
 * SMS request and 9 for login. A successful login stores the user and uid, signs in to the chat
 * service, and on its success opens MainActivity. Keyboard open and close are detected from the
 * root layout's height change and answered by sliding the form with a margin change plus a
 * translation.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.brivolix.patient.R;
import com.brivolix.patient.ZYBApplication;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.easemob.DemoHelper;
import com.brivolix.patient.easemob.task.AsyncGetChatListTask;
import com.brivolix.patient.service.DbService;
import com.brivolix.patient.view.KeyboardLayout;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {

	private KeyboardLayout pLayout;//根布局
	private View bottomParentView, bootomItemView;
	private EditText phoneEt, codeEt;//输入手机号码与验证码
	private Button codeBtn, loginBtn;//获取验证码，登录
	private String phone, code, source;

	/**
	 * Pixel sizes are read once at construction from the application context. The open state uses
	 * the first as its top margin, and the closed state uses the second negated.
	 */
	private final int targetInfoTopMargin = ZYBApplication.getContext().getResources().getDimensionPixelSize(R.dimen.user_login_info_margin_top);
	private final int targetInfoTopMarginFocused = ZYBApplication.getContext().getResources().getDimensionPixelSize(R.dimen.user_login_info_margin_top_focused);
	/**
	 * These flags are set on the main thread by the resize listener and the handler. Resize events
	 * do nothing until can_animation turns true.
	 */
	private volatile boolean input_state = false; // 输入法状态
	private volatile boolean can_animation = false;//能否使用动画
	/**
	 * Holds the ids of running tracked animations. An id is added in onAnimationStart and removed
	 * by onAnimationEnd or by the timeout message, whichever comes first.
	 */
	private LinkedList<Integer> mAnimatingList = new LinkedList<Integer>();
	private AtomicInteger mAnimatingIdGen = new AtomicInteger();

	private final int REFUSH_TIME = 0;//倒记时
	private final int MSGID_TIMEOUT_ANIMATION = 1;//动画
	private final int START_CAN_ANIMATION = 2;//能做动画了
	private final int GET_CODE = 3;//获取验证码的消息
	private final int LOGIN_USER = 4;//登录


	/**
	 * handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFUSH_TIME) {//倒记时
				// arg1 carries the seconds left; each message shows one less and reposts itself
				// after 1 s. Starting from 60, the button shows 59 at once and 0 about 59 s later,
				// then is re-enabled on the next tick when tc reaches -1.
				int tc = msg.arg1;
				tc--;
				if (tc >= 0) {
					codeBtn.setText(String.format("已发送(%ds)", tc));
					codeBtn.setTextColor(Color.parseColor("#bfbfbf"));
					codeBtn.setEnabled(false);
					Message m = handler.obtainMessage(REFUSH_TIME);
					m.arg1 = tc;
					handler.sendMessageDelayed(m, 1000);
				} else {
					codeBtn.setText("获取验证码");
					codeBtn.setTextColor(Color.parseColor("#8e8e8e"));
					codeBtn.setEnabled(true);
				}
			} else if (msg.what == MSGID_TIMEOUT_ANIMATION) {//动画
				// The Integer cast selects remove(Object), so the id value is removed rather than
				// the element at that index.
				mAnimatingList.remove((Integer) msg.arg1);
			} else if (msg.what == START_CAN_ANIMATION) {//能做动画了
				can_animation = true;
				LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) pLayout.getLayoutParams();
				// The params object is changed in place without setLayoutParams, so the collapsed
				// margin takes effect at the next layout pass.
				lp.topMargin = -targetInfoTopMarginFocused;
			} else if (msg.what == GET_CODE) {//获取验证码
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "main/get_sms_captcha");
				map.put("mobile_No", phone);
				// The reply arrives in refresh with op code 10.
				getData(map, 10);
			} else if (msg.what == LOGIN_USER) {//注册，登录
				LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
				map.put("s", "account/nopwd_login");
				map.put("mobile_No", phone);
				map.put("captcha", code);
				getData(map, 9);
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_login);
		source = getIntent().getStringExtra("source");
		initView();
		this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void initView() {
		pLayout = (KeyboardLayout) this.findViewById(R.id.user_login_playout);
		bottomParentView = this.findViewById(R.id.user_login_bottom_playout);
		bootomItemView = this.findViewById(R.id.user_login_bottom_layout);
		phoneEt = (EditText) this.findViewById(R.id.user_login_phone_et);
		codeEt = (EditText) this.findViewById(R.id.user_login_code_et);
		codeBtn = (Button) this.findViewById(R.id.user_code_btn);
		loginBtn = (Button) this.findViewById(R.id.user_login_btn);
		pLayout.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		bootomItemView.setOnClickListener(this);
		pLayout.setOnResizeListener(new KeyboardLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				if (can_animation) {
					// A shorter root layout means the keyboard opened. Anything else, equal height
					// included, is treated as closed.
					if (h < oldh) {
						input_state = true;
						openState();
					} else {
						input_state = false;
						closedState();
					}
				}
			}
		});
		// Resize events in the first second are ignored, so the initial layout does not trigger a
		// slide.
		handler.sendEmptyMessageDelayed(START_CAN_ANIMATION, 1000);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.user_code_btn) {//获取验证码
			goGetCode();
		} else if (id == R.id.user_login_btn) {//登录
			goLogin();
		} else if (id == R.id.user_login_playout) {
			if (input_state) {
				closedInput();
			}
		} else if (id == R.id.user_login_bottom_layout) {//同意用户使用协议
			goAgrreeMent();
		}
	}

	/**
	 * 获取验证码
	 */
	private void goGetCode() {
		phone = String.valueOf(phoneEt.getText());
		if (TextUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
			phoneEt.setFocusable(true);
		} else if (phone.length() != 11) {
			showToast("请输入正确的手机号码(11位)");
			phoneEt.setFocusable(true);
		} else {
			// The keyboard is hidden first, and the request is sent 300 ms later through the
			// handler.
			closedInput();
			Message msg = handler.obtainMessage(GET_CODE);
			handler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * 注册登录
	 */
	private void goLogin() {
		phone = String.valueOf(phoneEt.getText());
		code = String.valueOf(codeEt.getText());

		if (TextUtils.isEmpty(phone)) {
			showToast("手机号码不能为空");
			phoneEt.setFocusable(true);
		} else if (phone.length() != 11) {
			showToast("请输入正确的手机号码(11位)");
			phoneEt.setFocusable(true);
		} else if (TextUtils.isEmpty(code)) {
			showToast("验证码不能为空");
			codeEt.setFocusable(true);
		} else {
			closedInput();
			Message msg = handler.obtainMessage(LOGIN_USER);
			handler.sendMessageDelayed(msg, 300);
		}
	}

	/**
	 * 用户协议
	 */
	private void goAgrreeMent() {
		closedInput();
		Intent it = new Intent(mContext, WebViewActivity.class);
		it.putExtra("title", "用户协议");
		it.putExtra("url", "file:///android_asset/userAgreement.html");
		startActivity(it);
	}

	public void refresh(Object... param) {
		try {
			int operType = (Integer) param[0];
			Object obj = param[1];
			UserDto dto;
			closeDialog();
			switch (operType) {
				case 9://登录结果
					dto = (UserDto) obj;
					if (dto != null) {
						if ("1".equals(dto.result)) {
							//保存用户数据
							DbService.getInstance().insertUserInfo(dto);
							// The uid is kept as a config item, which the 20005 branch reads back
							// to clear this user's local data.
							DbService.getInstance().modifyConfigItem("uid", dto.uid);
							if(!TextUtils.isEmpty(dto.hxName)&&!TextUtils.isEmpty(dto.hxPwd)){
								goLoginEMChat(dto.hxName,dto.hxPwd);
							}else{
								closeDialog();
								// When the reply lacks either chat credential, the chat login
								// still runs, using fixed values.
								goLoginEMChat("10000000000", "HX_PASSWORD_PLACEHOLDER");
							}
						} else if ("20005".equals(dto.errcode)) {
							//获取本地的uid
							int uid = Integer.parseInt(DbService.getInstance().getConfigItem("uid"));
							//重置本地uid
							DbService.getInstance().modifyConfigItem("uid", "0");
							//1.clean user
							DbService.getInstance().deleteUserDtoById(uid);
							//2.clean easemob info
							DbService.getInstance().deleteAllChatInfo();
							// Once the local user and chat data are cleared, the same phone and
							// code are sent again at once as a new LOGIN_USER request. A stored
							// uid that is not a number throws at parseInt, and the catch below
							// ends handling before anything is cleared.
							DbService.getInstance().deleteAllChatRead();
							//重新获取
							handler.sendEmptyMessage(LOGIN_USER);
						} else {
							closeDialog();
							showToast(dto.message);
						}
					} else {
						closeDialog();
						showToast(getString(R.string.http_no_net_tip));
					}
					break;
				case 10://获取验证码的结果
					dto = (UserDto) obj;
					if (dto != null) {
						if ("1".equals(dto.result)) {
							Message msg = handler.obtainMessage(REFUSH_TIME);
							// The countdown starts at 60 only when the SMS request succeeded.
							msg.arg1 = 60;
							handler.sendMessage(msg);
							showToast(dto.message);
						} else {
							showToast(dto.message);
						}
					} else {
						showToast(R.string.http_no_net_tip);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录环信
	 */
	private void goLoginEMChat(final String hxName, String hxPwd) {
		// Success work is posted with runOnUiThread so the view and activity calls happen on the
		// main thread.
		EMChatManager.getInstance().login(hxName, hxPwd, new EMCallBack() {

			@Override
			public void onSuccess() {

				runOnUiThread(new Runnable() {
					public void run() {
						// 重新给DemoModel设置一下当前用户，环信sdk内部也会调用一篇DemoModel.setCurrentUserName
						DemoHelper.getInstance().setCurrentUserName(hxName);
						// 调用sdk的注册群组回调（注册了之后在收到群聊消息时，sdk本身的通知栏提示就不会再提示了）
						DemoHelper.getInstance().registerGroupAndContactListener();

						new AsyncGetChatListTask().execute();

						// This Handler is created inside the UI runnable, so it is bound to the
						// main looper; the push listener is refreshed 5 s later.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								DemoHelper.getInstance().refreshPushListener();
							}
						}, 1000 * 5);

						closeDialog();
						// MainActivity is opened only after chat login succeeds. On error the user
						// stays on this screen with a toast.
						startActivity(new Intent(mContext, MainActivity.class));
						finish();
					}
				});

			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(int code, String message) {
				closeDialog();
				showToast("服务器异常,登录失败");
			}
		});
	}

	/*******************************************************************************动画执行*******************************************************************************/

	/** 打开手机状态 */
	private void openState() {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) pLayout.getLayoutParams();
		int curInfoTopMargin = lp.topMargin;
		lp.topMargin = targetInfoTopMargin;
		pLayout.setLayoutParams(lp);
		// Layout jumps to the new margin at once. The translation then starts at the old spot
		// (old margin less new) and returns to 0, so the form slides into place instead of snapping.
		Animation up = new TranslateAnimation(0, 0, curInfoTopMargin - targetInfoTopMargin, 0);
		up.setInterpolator(new AccelerateInterpolator());
		up.setDuration(350);
		pLayout.startAnimation(up);
		// The bottom area stays hidden while the keyboard is open and is shown again when the
		// close animation starts.
		bottomParentView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 关闭手机状态
	 */
	private void closedState() {
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) pLayout.getLayoutParams();
		int curInfoTopMargin = lp.topMargin;
		lp.topMargin = -targetInfoTopMarginFocused;
		pLayout.setLayoutParams(lp);

		// The start offset is the old margin minus the new one. Example: from the open margin T,
		// the layout jumps up by T + F (F being the focused size), and the translation starts T +
		// F lower. The form therefore begins where it was drawn and slides up.
		Animation down = new TranslateAnimation(0, 0, curInfoTopMargin + targetInfoTopMarginFocused, 0);
		down.setInterpolator(new DecelerateInterpolator());
		down.setDuration(350);
		// The overrides call super so the id tracking in MyAnimationListener still runs.
		down.setAnimationListener(new MyAnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				super.onAnimationEnd(animation);
			}

			@Override
			public void onAnimationStart(Animation animation) {
				super.onAnimationStart(animation);
				bottomParentView.setVisibility(View.VISIBLE);
			}
		});
		pLayout.startAnimation(down);
	}

	/**
	 * 关闭键盘
	 */
	private void closedInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the root layout's window token, so it hides the keyboard whichever field has focus.
		imm.hideSoftInputFromWindow(pLayout.getWindowToken(), 0);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Only countdown messages are removed here; other queued message kinds stay in the
			// queue.
			handler.removeMessages(REFUSH_TIME);
		}
		super.onDestroy();
	}

	/**
	 * A no-op listener, so subclasses override only the callbacks they need.
	 */
	class EmptyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	private class MyAnimationListener extends EmptyAnimationListener {
		final int animId;

		private MyAnimationListener() {
			// Each instance takes a new id from the shared atomic counter.
			animId = mAnimatingIdGen.incrementAndGet();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mAnimatingList.add(animId);
			// A timeout message carrying the id is queued for the animation's duration, so the id
			// is removed even if onAnimationEnd is not called; a second removal finds nothing.
			handler.sendMessageDelayed(handler.obtainMessage(MSGID_TIMEOUT_ANIMATION, animId, 0), animation.getDuration());
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimatingList.remove((Integer) animId);
		}

	}
}
