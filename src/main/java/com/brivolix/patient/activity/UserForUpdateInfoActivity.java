/*
 * Shows one of two edit screens chosen by the "type" intent extra: a nickname editor or a
 * two-option sex picker. For the name, a filter caps the text field by weighing ASCII chars as 1
 * and others as 2 against a budget of 32. Submitting sends an edit request whose reply reaches
 * refresh under code 12; refresh then stores the nickname locally, returns it as the result and
 * closes. For sex, a tap marks the choice and closes at once, returning the value only when it
 * differs from the one passed in.
 */
package com.brivolix.patient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivolix.patient.R;
import com.brivolix.patient.dto.UserDto;
import com.brivolix.patient.service.DbService;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UserForUpdateInfoActivity extends BaseActivity implements View.OnClickListener {

	public  static final int NAME_TYPE=0;
	public  static final int SEX_TYPE=1;

	private int type;
	private ImageView clearNameImg;
	private ImageView sexImg1,sexImg2;
	private EditText userNameEt;
	private String userName,sex;
	private InputMethodManager inputMethodManager;

	private final int maxLen = 32;
	/**
	 * Runs on every edit. It first weighs the whole current text dest, counting any span being
	 * replaced as well, then admits source chars until the weighted count passes maxLen.
	 */
	InputFilter filter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			//source需要插入 dest已有字符串
			int count=0;
			// 直接限制输入的字符个数
			int dindex = 0;
			//记录dest的下标
			while( count <= maxLen && dindex < dest.length() ){
				char c = dest.charAt( dindex++ );
				// 遍历已有的字符,统计长度
				if( c < 128 ){
					count = count+1;
				}else{
					count = count+2;
				}
			}
			if( count > maxLen ){
				// The existing text alone is already over the budget, so nothing is inserted.
				return ""; //超出最大值后，不再输入
			}
			int sindex = 0;
			// Example: dest holds 31 ASCII chars and source is "ab中". 'a' brings count to 32 and
			// 'b' to 33, so the loop stops with sindex 2. The step below drops it to 1, and only
			// "a" is inserted.
			while( count <= maxLen && sindex < source.length() ){
				char c = source.charAt( sindex++ );
				// 遍历输入的字符,统计长度
				if( c < 128 )
					count = count +1;
				else
					count = count + 2;
			}
			//  如果只超过一点,就只保留一些字符
			if( count > maxLen ){
				// The loop stops just after the char that crossed the budget, so dropping that one
				// char keeps the total within maxLen.
				sindex-- ;
			}
			return source.subSequence( 0 , sindex );
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_usercenter_update_info);
		// With a missing or unknown type (-1 by default), neither init method runs and no edit
		// section is set up.
		type=getIntent().getIntExtra("type",-1);
		if(type==NAME_TYPE){
			initNameView();
		}else if(type==SEX_TYPE){
			initSexView();
		}
		this.overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
	}

	private void initNameView(){
		((TextView)this.findViewById(R.id.head_layout_tv)).setText("名字");
		/* 右边提交布局 */
		this.findViewById(R.id.head_layout_right).setOnClickListener(this);
		this.findViewById(R.id.head_layout_right).setVisibility(View.VISIBLE);
		this.findViewById(R.id.head_layout_right_tv).setVisibility(View.VISIBLE);
		/*为修改用户名设置的UI*/
		this.findViewById(R.id.update_username_layout).setVisibility(View.VISIBLE);
		userNameEt = (EditText)this.findViewById(R.id.update_username_et);
		clearNameImg = (ImageView)this.findViewById(R.id.update_username_img);
		clearNameImg.setOnClickListener(this);
		userName=getIntent().getStringExtra("userName");
		if (!TextUtils.isEmpty(userName)) {
			userNameEt.setText(userName);
			userNameEt.setSelection(userName.length());
		}
		// The filter is set after the preloaded name, so that text is not weighed; only later
		// edits pass through it.
		userNameEt.setFilters(new InputFilter[]{filter});
		/*显示输入法*/
		inputMethodManager = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		Timer timer = new Timer();
		// Runs once on a Timer thread after 250 ms and toggles the soft keyboard, which opens it
		// if it is hidden.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				inputMethodManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 250);
	}
	private void initSexView(){
		sex =getIntent().getStringExtra("sex");
		((TextView)this.findViewById(R.id.head_layout_tv)).setText("性别");
		/*为性别设置的UI*/
		this.findViewById(R.id.update_sex_layout).setVisibility(View.VISIBLE);
		this.findViewById(R.id.update_sex_layout1).setOnClickListener(this);
		this.findViewById(R.id.update_sex_layout2).setOnClickListener(this);
		sexImg1 = (ImageView)this.findViewById(R.id.update_sex_img1);
		sexImg2 = (ImageView)this.findViewById(R.id.update_sex_img2);

		// Any value other than "m", null included, marks the second option.
		changeSexUI(   "m".equals(sex) );
	}
	public void onClick(View v) {
		if(v.getId()==R.id.head_layout_right){//提交
			goUpdateName();
		}else if(v.getId()==R.id.update_username_img){//清空用户名
			goClearName();
		}else if(v.getId()==R.id.update_sex_layout1){//男
			goUddateSex("m");
		}else if(v.getId()==R.id.update_sex_layout2){//女
			goUddateSex("f");
		}
	}

	/**提交用户名**/
	private void goUpdateName(){
		userName=String.valueOf(userNameEt.getText());
		if(TextUtils.isEmpty(userName)){
			showToast("用户名不能为空");
			userNameEt.setFocusable(true);
		}else{
			LinkedHashMap<String,String> map=new LinkedHashMap<String,String>();
			map.put("s","account/edit_userinfo");
			map.put("fieldname","name");
			map.put("value",userName);
			// The reply is delivered to refresh with op code 12.
			getData(map, 12, 1);
		}
	}

	private void goClearName(){
		userNameEt.setText("");
		userNameEt.setFocusable(true);
	}
	private void goUddateSex(String value ){
		changeSexUI(   "m".equals(value) );
		// An unchanged choice finishes without setting a result. A new one is returned under the
		// "sex" extra with RESULT_OK.
		if (value.equals(sex)){
			finish();
		}else{
			Intent it = new Intent();
			it.putExtra("sex", value);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	public void refresh(Object... param) {
		super.refresh(param);
		try {
			// param[0] is the op code and param[1] is the parsed reply, which is null when no
			// reply came. A bad cast or missing entry is swallowed by the catch below.
			int operType = (Integer) param[0];
			Object obj = param[1];
			UserDto dto;
			closeDialog();
			switch (operType) {
				case 12://修改用户名
					if(obj!=null){
						dto=(UserDto)obj;
						if("1".equals(dto.result)){
							UserDto userInfo = getCurrentUser();
							// userName still holds the text submitted in goUpdateName, so the
							// stored user and the returned extra match what was sent.
							userInfo.nickname = userName;
							DbService.getInstance().insertUserInfo(userInfo);
							Intent it = new Intent();
							it.putExtra("userName", userName);
							setResult(RESULT_OK, it);
							finish();
						}else{
							showToast(dto.message);
						}
					}else{
						showToast(R.string.http_no_net_tip);
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selection is shown by enabling exactly one of the two images; true enables the first.
	 */
	private void changeSexUI( boolean  isBoy  ){
		sexImg1.setEnabled(isBoy);
		sexImg2.setEnabled(!isBoy);
	}
}
