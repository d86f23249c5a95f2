/*
 * Registers a new account from a mobile number, SMS code, password and invite code. toGetSMS
 * stores a resend deadline 60 seconds ahead in preferences and starts runnable. The runnable then
 * refreshes the SMS button's countdown every second until the deadline passes, and removeDJS
 * resets the button. onStart restarts the runnable, so the countdown continues from the stored
 * deadline after the screen returns. toRegist checks the form, and regist posts it and finishes on
 * success.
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

/**************************************************
* @类    名： HelpRegisterActivity.java
* @包            名：com.pelbelor.o2opay.activity.user
* @描            述：帮助注册
**************************************************/
public class HelpRegisterActivity extends BaseActivity {
	
	private final static int HANDLER_REGIST_SUCCESS=100;
	
	private String mobile;
	
	private EditText mobileEt;
	
	private String vcode;
	private EditText vcodeEt;
	
	private String pwd;
	private EditText pwdEt;
	
	private String yqCode;
	private EditText yqCodeEt;
	
	/**
	 * Set in onCreate; it holds the countdown deadline under USER_SMS_REGIST_VCODE_LAST_TIME.
	 */
	private SharedPreferences preferences;
	private Button smsBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_register_activity);
		initViews();
		
		// Must be set before onStart posts the runnable, since updateLastSMSTimeButton reads it;
		// onCreate always runs first.
		preferences  = PreferenceManager.getDefaultSharedPreferences(activity);
	}
	
	private void initViews(){
		mobileEt=(EditText) findViewById(R.id.et_mobile);
		vcodeEt=(EditText) findViewById(R.id.et_vcode);
		pwdEt=(EditText) findViewById(R.id.et_pwd);
		yqCodeEt=(EditText) findViewById(R.id.et_yq);
		
		smsBtn=(Button) findViewById(R.id.btn_vcode);
	}
	
	/**
	 * The first failing check shows its toast and returns. A password that is blank or shorter
	 * than 6 characters fails, for example "12345". The mobile number is only checked for
	 * blankness here, not format.
	 */
	public void toRegist(View v)
	{
		mobile=mobileEt.getText().toString();
		vcode=vcodeEt.getText().toString();
		pwd=pwdEt.getText().toString();
		yqCode=yqCodeEt.getText().toString();
		
		if (StringUtils.isBlank(mobile)) {
			ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
			return;
		} else if (StringUtils.isBlank(vcode)) {
			ToastUtils.showNormalToast(activity, "验证码不能为空!", false);
			return;
		} else if (StringUtils.isBlank(pwd)||pwd.length()<6) {
			ToastUtils.showNormalToast(activity, "密码不能小于6位!", false);
			return;
		} else if (StringUtils.isBlank(yqCode)) {
			ToastUtils.showNormalToast(activity, "邀请码不能为空!", false);
			return;
		}else{
			regist();
		}

	}
	
	public void toGetSMS(View v)
	{
		// Ignores taps that come too quickly after the last one, so two SMS requests are not sent.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		String mobile=mobileEt.getText().toString();
		if (!StringUtils.isMobile(mobile)) {
			ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
		} else {
			long curTime=System.currentTimeMillis();
			
			SharedPreferences.Editor editor=preferences.edit();
			// Example: a tap at 1,000,000 ms stores 1,060,000 as the deadline.
			editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime+60000L);
			editor.commit();
			
			// A zero delay redraws the button as a countdown at once, before the SMS request
			// completes.
			handler.postDelayed(runnable, 0);
			
			toRequestSMSCode(mobile);
		}
	}
	
	Handler handler=new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			
			switch(msg.what)
			{
				case HANDLER_REGIST_SUCCESS:
					ToastUtils.showNormalToast(activity, "注册成功！", false);	
					finish();
					break;
			}
		}
		
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resumes the countdown from the stored deadline. With no deadline stored, the gap is 0
		// and the button is reset to its default label.
		handler.postDelayed(runnable, 0);
	}
	
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting chain so nothing touches the button after destroy.
		handler.removeCallbacks(runnable);
	}
	Runnable runnable=new Runnable(){
		public void run() {
			// While isActive is false nothing reposts, so the chain stops until onStart posts it
			// again.
			if(isActive){
				updateLastSMSTimeButton();
			}	
		}
	};
	
	/**
	 * Sends the values stored by toRegist, without a user id or token. Only success sends a
	 * message, and handler then toasts and finishes.
	 */
	private void regist(){
		showProgress();
		new Thread()
		{
			public void run()
			{
				try
				{					
					HashMap<String, Object> params = new HashMap<String, Object>();//设置参数
					params.put("account", mobile);
					params.put("signPassword", pwd);
					params.put("captchas", vcode);
					params.put("inviteCode", yqCode);
					
					HashMap<String, Object> resultMap=HttpUtils.post("restful/user/register", params, activity);
					
					if (isSuccessResponse(resultMap))
					{
						handler.sendEmptyMessage(HANDLER_REGIST_SUCCESS);
					}

				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	private void toRequestSMSCode(final String mobile) {

		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();// 设置参数
					params.put("mobile", mobile);
					
					
					HashMap<String, Object> resultMap = HttpUtils.post("restful/sms/regCaptchas", params, activity);
					// The result is only passed to isSuccessResponse; this method posts nothing to
					// handler.
					isSuccessResponse(resultMap);
				} catch (Exception e)
				{
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	//更新剩余短信倒计时时间。
	private void updateLastSMSTimeButton(){
		long curTime=System.currentTimeMillis();				
		// Defaults to the current time, so a missing key gives a gap of 0.
		long lastTime=preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		
		long gap=lastTime-curTime;
		
		if(gap>0){	
			
			// Whole seconds by integer division; for example, a gap of 45,300 ms shows 45. The
			// runnable reposts itself one second later.
			smsBtn.setText("重新发送 ("+gap/1000+")");
			smsBtn.setClickable(false);
			
			handler.postDelayed(runnable, 1000L);
			
		}else{
			removeDJS();
		}
	}
	
	//清除短信倒计时
	private void removeDJS(){
		// Removing the key means a later onStart finds no deadline and keeps the default label.
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		
		SharedPreferences.Editor editor=preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}
}
