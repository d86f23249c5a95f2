/*
 * Repays a credit card from the account. onCreate takes bankCardId from the intent, and loadData
 * posts it with the stored user id and token to "restful/account/creditAccount"; the returned
 * fields fill the balance, bank, card and description views. toGetSMS requests a captcha from
 * "restful/sms/creditRepaymentCaptchas" and starts a countdown whose deadline lives in shared
 * preferences, so onStart can resume the countdown after the screen is left and shown again. pay
 * checks the captcha and amount before toApply posts them to "restful/account/creditRepayment".
 * Success shows a toast and closes the screen, and an exception in any request goes to
 * baseHandler.
 */
package com.pelbelor.o2opay.activity.receive.creditrepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 还款
 */
public class RepaymentActivity extends BaseActivity {
	
	private static final String TAG = "RepaymentActivity";
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	/**
	 * Handled by showing the text held in tip.
	 */
	private static final int CONN_GET_DATA_ERROR = 4;
	private static final int APPLY_CONN_SUCCESS = 5;
	
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_LOAD_BANK_SUCCESS = 101;
	
	/**
	 * Handler code for the SMS button: arg1 carries the remaining seconds, and 0 restores the
	 * button.
	 */
	private static final int UPDATE_SMS_SECONDS = 6;	// 短信验证码倒计时
	
	private TextView balanceTxt;
	private EditText amountEt;
	private TextView bankNameTxt;
	private TextView cardInfoTxt;
	private TextView xykhkDescTxt;
	private EditText captchasEt;
	private Button smsBtn;
	
	/**
	 * Kept for the SMS countdown, which reads and writes its deadline key here on the main thread.
	 */
	private SharedPreferences preferences;
	
	private String bankCardId;
	private String amount;
	private String balance;
	private String bankName;
	private String cardInfo;
	private String remarks;
	private String xykhkDesc;
	private String tip;
	private String captchas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repayment_activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		smsBtn = (Button) findViewById(R.id.btn_vcode);
		// Null if the caller put no "bankCardId" extra. It is sent unchanged with both the load
		// request and the repayment request.
		bankCardId = getIntent().getStringExtra("bankCardId");
		initViews();
		loadData();
	}

	private void initViews(){
		balanceTxt = (TextView) findViewById(R.id.txt_balance);
		bankNameTxt = (TextView) findViewById(R.id.txt_bankName);
		cardInfoTxt = (TextView) findViewById(R.id.txt_cardInfo);
		amountEt = (EditText) findViewById(R.id.et_amount);
		captchasEt = (EditText) findViewById(R.id.et_captchas);
		xykhkDescTxt = (TextView) findViewById(R.id.txt_xykhkDesc);
		
	}
	
	/**
	* 加载数据
	 */
	private void loadData(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					// Each worker thread gets preferences itself for the user id and token instead
					// of using the field.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					params.put("bankCardId", bankCardId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/creditAccount", params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValueObj = rootJson.getJSONObject("returnValue");
						// optString with a "" default keeps a missing key from throwing. These
						// fields are read by the handler once HANDLER_LOAD_DATA_SUCCESS arrives.
						balance = returnValueObj.optString("balance", "");
						bankName = returnValueObj.optString("bankName", "");
						cardInfo = returnValueObj.optString("cardInfo", "");
						remarks = returnValueObj.optString("remarks", "");
						xykhkDesc = returnValueObj.optString("xykhkDesc", "");
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * Empties balance, captchas and amount and redisplays the views. Bank name, card info and
	 * description keep their loaded values.
	 */
	private void clearTxt(){
		balance = "";
		captchas = "";
		amount = "";
		balanceTxt.setText(balance);
		bankNameTxt.setText(bankName);
		cardInfoTxt.setText(cardInfo);
		xykhkDescTxt.setText(xykhkDesc);
	}
	
	/**
	 * 提交还款
	 * 
	 * @param view
	 */
	public void pay(View view) {
		// The captcha is checked before the amount, so when both are blank only the captcha toast
		// appears.
		captchas = captchasEt.getText().toString();
		if(StringUtils.isBlank(captchas)){
			Toast.makeText(this, "短信验证码不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		amount = amountEt.getText().toString();
		if(StringUtils.isBlank(amount)){
			Toast.makeText(this, "还款金额不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		// amount is passed as a parameter, while captchas is read from its field when the worker
		// thread runs.
		toApply(amount);
	}

	/**
	* 还款说明
	* @param v
	 */
	public void toInstruction(View v){
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "还款说明");
			// The page address is HttpUtils.URL_WEB followed by the CMS path.
			String url = HttpUtils.URL_WEB + "restful/cms/repayment";
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	/**
	* 提交申请
	 */
	private void toApply(final String money){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));
					params.put("amount", money);
					params.put("captchas", captchas);
					params.put("bankCardId", bankCardId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/creditRepayment", params, activity);
					if(isSuccessResponse(resultMap)){
						handler.sendEmptyMessage(APPLY_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	
	
	/**
	* 获取短信验证码
	* @param v
	 */
	public void toGetSMS(View v){
		if(!CommonUtils.isFastDoubleClick()){
			long curTime = System.currentTimeMillis();
			SharedPreferences.Editor editor = preferences.edit();
			// Stores the deadline rather than the start time: now plus 60 000 ms, so the countdown
			// can be rebuilt from the clock at any later tick.
			editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime + 60000L);
			editor.commit();
			// Posts the runnable at once so the button starts counting before the request thread
			// is created.
			handler.postDelayed(runnable, 0);
			toRequestSMSCode();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Restarts the countdown each time the screen becomes visible. With no stored deadline,
		// the first tick goes straight to removeDJS.
		handler.postDelayed(runnable, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the runnable is not run after destroy.
		handler.removeCallbacks(runnable);
	}
	
	
	private void toRequestSMSCode(){
		new Thread(){
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					System.out.println("----------------------SMS");
					HashMap<String, Object> resultMap = HttpUtils.post("restful/sms/creditRepaymentCaptchas", params, activity);
					// The result is only passed to isSuccessResponse; nothing is sent to the local
					// handler on success.
					isSuccessResponse(resultMap);
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Dismisses the base progress dialog on every message, the countdown code included,
			// before the switch.
			if(proDialog!=null && proDialog.isShowing()){
				proDialog.dismiss();
			}
			switch (msg.what) {
				case CONN_NET_ERROR:
					Toast.makeText(RepaymentActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
					break;
				case CONN_DATA_ERROR:
					Toast.makeText(RepaymentActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
					break;
				case CONN_GET_DATA_ERROR:
					Toast.makeText(RepaymentActivity.this, tip, Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_LOAD_DATA_SUCCESS:
					balanceTxt.setText(balance + "元");
					balanceTxt.setText(balance);
					bankNameTxt.setText(bankName);
					cardInfoTxt.setText(cardInfo);
					xykhkDescTxt.setText(xykhkDesc);
					break;
				case APPLY_CONN_SUCCESS:
					ToastUtils.showNormalToast(activity, "还款申请提交成功!", false);
					finish();
					break;
				case UPDATE_SMS_SECONDS:
					if(msg.arg1 == 0){
						smsBtn.setEnabled(true);
						smsBtn.setText("短信验证码");
					}else{
						smsBtn.setText("还剩" + msg.arg1 + "秒");
					}
					break;
				default:
					break;
				
			}
		}
		
	};
	
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// isActive comes from BaseActivity. When it is false the tick does nothing and
			// schedules no further tick, so the countdown waits until onStart or toGetSMS posts
			// the runnable again.
			if (isActive) {
				updateLastSMSTimeButton();
			}
		}
	};
	
	/**
	* 更新短信计时
	 */
	private void updateLastSMSTimeButton(){
		long curTime = System.currentTimeMillis();
		// A missing key defaults to the current time, which gives a gap of 0 and ends the
		// countdown.
		long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		long gap = lastTime - curTime;
		if(gap>0){
			// gap/1000 truncates, so with 45 300 ms left the button shows 45 and the next tick is
			// scheduled one second later.
			smsBtn.setText("重新发送 (" + (gap/1000) + ")");
			smsBtn.setClickable(false);
			handler.postDelayed(runnable, 1000);
		}else{
			removeDJS();
		}
	}
	
	/**
	* 移除短信计时器
	 */
	private void removeDJS(){
		// Removes pending ticks, restores the button and deletes the key, so later ticks find no
		// deadline.
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}
	
}
