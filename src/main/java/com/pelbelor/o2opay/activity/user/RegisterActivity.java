/*
 * Registers an account from a phone number, SMS code, password and yqCode, and runs a 60-second
 * resend countdown on the SMS button. A tap on that button stores a deadline in default
 * SharedPreferences, starts the countdown runnable and requests the code on a worker thread. The
 * runnable re-posts itself each second through handler until the deadline passes, then restores
 * the button and deletes the key. Because the deadline is kept in preferences, onStart restarts
 * the runnable and the countdown carries on from the stored value.
 */
package com.pelbelor.o2opay.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	private static final int HANDLER_REGIST_SUCCESS = 100;
	
	private SharedPreferences preferences;
	private EditText mobileEt;
	private EditText vcodeEt;
	private EditText pwdEt;
	private EditText yqCodeEt;
	private Button smsBtn;
	private String mobile;
	private String vcode;
	private String pwd;
	private String yqCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initViews();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	private void initViews(){
		mobileEt = (EditText)findViewById(R.id.et_mobile);
		vcodeEt = (EditText)findViewById(R.id.et_vcode);
		pwdEt = (EditText)findViewById(R.id.et_pwd);
		yqCodeEt = (EditText)findViewById(R.id.et_yq);
		smsBtn = (Button)findViewById(R.id.btn_vcode);
	}
	
	/**
	 * Checks the fields in order and toasts only the first failure, so one problem is reported per
	 * tap; a 5-character password such as "abc12" is rejected. Values are kept in fields so the
	 * regist thread can read them.
	 */
	public void toRegist(View view){
		mobile = mobileEt.getText().toString();
		vcode = vcodeEt.getText().toString();
		pwd = pwdEt.getText().toString();
		yqCode = yqCodeEt.getText().toString();
		if(StringUtils.isBlank(mobile)){
			ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
		}else if(StringUtils.isBlank(vcode)){
			ToastUtils.showNormalToast(activity, "验证码不能为空!", false);
		}else if(StringUtils.isBlank(pwd) || pwd.length() < 6){
			ToastUtils.showNormalToast(activity, "密码不能小于6位!", false);
		}else if(StringUtils.isBlank(yqCode)){
			ToastUtils.showNormalToast(activity, "邀请码不能为空!", false);
		}else{
			regist();
		}
	}
	
	/**
	 * Does nothing on a fast double click. The deadline is stored before the request is sent and
	 * whatever its outcome, so the button stays locked for 60 seconds either way.
	 */
	public void toGetSMS(View view){
		if(!CommonUtils.isFastDoubleClick()){
			String mobile = mobileEt.getText().toString();
			if(!StringUtils.isMobile(mobile)){
				ToastUtils.showNormalToast(RegisterActivity.this, "请输入正确的手机号！", false);
			}else{
				long curTime = System.currentTimeMillis();
				SharedPreferences.Editor editor = preferences.edit();
				// An absolute deadline is stored rather than a start time, so each tick only
				// subtracts the current time.
				editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime + 60 * 1000);
				editor.commit();
				// A delay of 0 queues the first tick on the main thread rather than running it
				// inline.
				handler.postDelayed(runnable, 0);
				toRequestSMSCode(mobile);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resumes the countdown when the screen returns; if no deadline is stored, the first tick
		// just resets the button.
		handler.postDelayed(runnable, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending ticks so the runnable stops re-posting itself after destruction.
		handler.removeCallbacks(runnable);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Every message hides the progress indicator first, whatever its code.
			hideProgress();
			switch(msg.what){
			case HANDLER_REGIST_SUCCESS:
				ToastUtils.showNormalToast(activity, "注册成功！", false);
				finish();
				break;
			}
		};
	};
	
	private void regist(){
		showProgress();
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("account", mobile);
					params.put("signPassword", pwd);
					params.put("captchas", vcode);
					params.put("inviteCode", yqCode);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/user/register", params, activity);
					// On a failed response no message is sent here; isSuccessResponse has the base
					// handler hide the progress indicator.
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(HANDLER_REGIST_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception in building, sending or reading the request is reported
					// through baseHandler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	private void toRequestSMSCode(final String mobile){
		new Thread(){
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("mobile", mobile);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/sms/regCaptchas", params, activity);
					// On success nothing more happens here, because toGetSMS has already started
					// the countdown.
					isSuccessResponse(resultMap);
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// isActive comes from BaseActivity; when it is false the tick does nothing and the
			// re-post chain stops until onStart posts again.
			if(isActive){
				updateLastSMSTimeButton();
			}
		}
	};
	
	/**
	 * Example: with the deadline set at T+60000, a tick at T+15400 gives a gap of 44600, shown as
	 * 44 after integer division, and the next tick follows a second later. A missing key defaults
	 * to the current time, so the gap is 0 and the button resets.
	 */
	private void updateLastSMSTimeButton(){
		long curTime = System.currentTimeMillis();
		long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		long gap = lastTime - curTime;
		if(gap > 0){
			smsBtn.setText("重新发送 (" + (gap/1000) + ")");
			smsBtn.setClickable(false);
			handler.postDelayed(runnable, 1000);
		}else{
			removeDJS();
		}
	}
	
	/**
	 * Clears the countdown in both the UI and preferences, so a later onStart finds no deadline.
	 */
	private void removeDJS(){
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}
}
