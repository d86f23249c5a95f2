/*
 * Binds a credit card to the signed-in account. On creation it reads the access token and user id
 * from preferences, then starts two background requests: one for the user's real name and ID card
 * number, and one for the bank list used by a bottom action sheet. The user picks a bank, then
 * asks for an SMS code. That request starts a 60-second countdown, saved as a deadline in
 * preferences, and stores the order number the server returns. On confirm, the fields are checked
 * and every value is posted with that order number. Worker threads report back through handler
 * messages, which run on the main thread.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBcCreditCardActivity extends BaseActivity{
	private static final String TAG = "AddBcCreditCardActivity";
	/**
	 * The values from 1 to 5 are the message codes that the handler below switches on.
	 */
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	private static final int LOAD_SUCCESS = 5;
	/**
	 * Tells onItemSelected that a selection came from the bank sheet.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;
	
	private EditText cardNumberEt, cvnEt,expDateEt,mobileEt,vcodeEt;
	private TextView bankTxt,realNameTxt, idCardTxt;
	private Button smsBtn;
	/**
	 * orderNum is set only by a successful SMS-code response; if none has arrived, toRegist sends
	 * it as null.
	 */
	private String cardNumber,expDate,cvv,mobile,validateCode,orderNum,accessToken,userId,bankId;
	private String realName,idCard;
	
	/**
	 * Stays null until the bank request succeeds; it is filled on a worker thread, with one map
	 * per bank holding the keys "id" and "name".
	 */
	private ArrayList<HashMap<String, String>> bankList;
	
	private NormalActionSheet normalSheet;//底部的菜单
	private SharedPreferences preferences;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bc_credit_card_activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// These copies are used by toLoadBankData and toRegist; loadData and toRequestSMSCode read
		// their own copies from preferences.
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		initView();
		// The profile request and the bank-list request run at the same time on separate threads.
		loadData();
		toLoadBankData();
	}
	
	private void initView(){
		realNameTxt = (TextView) findViewById(R.id.txt_name);
		idCardTxt = (TextView) findViewById(R.id.txt_idCard);
		cardNumberEt = (EditText) findViewById(R.id.et_card);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		cvnEt = (EditText) findViewById(R.id.et_cvn2);
		expDateEt = (EditText) findViewById(R.id.et_expiry_date);
		vcodeEt = (EditText) findViewById(R.id.et_vcode);
		smsBtn = (Button) findViewById(R.id.btn_vcode);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
	}
	
	public void toChangeBank(View view){
		if(!CommonUtils.isFastDoubleClick()){
			//弹出底部选择窗口
			bankTxt = (TextView) view;
			normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
		}
	
	}
	
	//点击确定
	public void toConfirm(View view){
		// All inputs are copied into fields on the main thread before toRegist's worker thread
		// reads them.
		cardNumber = cardNumberEt.getText().toString();
		mobile = mobileEt.getText().toString();
		expDate = expDateEt.getText().toString();
		cvv = cvnEt.getText().toString();
		validateCode = vcodeEt.getText().toString();
		// Checks run in this order and stop at the first blank value with a toast; bankId can be
		// set only by choosing from the action sheet.
		if(StringUtils.isBlank(cardNumber)){
			ToastUtils.showDataErrorToast(this,"请输入信用卡号!");
		}else if(StringUtils.isBlank(bankId)){
			ToastUtils.showDataErrorToast(this,"请先选择银行!");
		}else if(StringUtils.isBlank(mobile)){
			ToastUtils.showDataErrorToast(this,"请输入银行预留手机号!");
		}else if(StringUtils.isBlank(cvv)){
			ToastUtils.showDataErrorToast(this,"请输入信用卡背面3位数!");
		}else if(StringUtils.isBlank(expDate)){
			ToastUtils.showDataErrorToast(this,"请输入信用卡有效期!");
		}else if(StringUtils.isBlank(validateCode)){
			ToastUtils.showDataErrorToast(this,"请输入验证码!");
		}else{
			toRegist();
		}
	}
	//加载登录账号信息数据
	private void loadData(){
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
					final HashMap<String, Object> resultMap = HttpUtils.post("restful/account/userInfo", params,activity);
					// Only a successful response fills realName and idCard and sends LOAD_SUCCESS;
					// otherwise no message is sent from here.
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnObj = rootJson.getJSONObject("returnValue");
						realName = returnObj.optString("realName","");
						idCard = returnObj.optString("idCard","");
						handler.sendEmptyMessage(LOAD_SUCCESS);
					}
				} catch (Exception e) {
					// 服务器连接异常
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	//加载银行选择数据
	private void toLoadBankData(){
		// handleMessage calls hideProgress for every message, so the CONN_LOAD_SUCCESS or
		// CONN_DATA_ERROR sent by this thread closes this progress indicator.
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					final HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/banks", params,AddBcCreditCardActivity.this);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONArray bankJSONArray = rootJson.getJSONArray("returnValue");
						bankList = new ArrayList<HashMap<String,String>>();
						int bankLen = bankJSONArray.length();
						for(int i=0; i<bankLen; i++){
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", bankObj.optString("bankId"));
							map.put("name", bankObj.optString("bankName"));
							bankList.add(map);
						}
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}
	
	//获取验证码
	public void toGetSMS(View view){
		if(!CommonUtils.isFastDoubleClick()){
			String mobile = mobileEt.getText().toString();
			// Checks the mobile format first, then the card number, the CVV and the expiry date;
			// the code is requested only when all of them pass.
			if(!StringUtils.isMobile(mobile)){
				ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
				return;
			}else{
				cardNumber = cardNumberEt.getText().toString();
				if(StringUtils.isBlank(cardNumber)){
					ToastUtils.showNormalToast(this, "请输入信用卡号！", false);
					return;
				}else{
					expDate = expDateEt.getText().toString();
					cvv = cvnEt.getText().toString();
					if(StringUtils.isBlank(cvv)){
						ToastUtils.showDataErrorToast(this,"请输入信用卡背面3位数!");
					}else if(StringUtils.isBlank(expDate)){
						ToastUtils.showDataErrorToast(this,"请输入信用卡有效期!");
					}else{
						//验证通过，计时
						long curTime = System.currentTimeMillis();
						SharedPreferences.Editor editor = preferences.edit();
						// Stores the deadline rather than a count, so the countdown survives
						// leaving the screen; for example, if now is 1,000,000 ms the stored value
						// is 1,060,000.
						editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", (60 * 1000 + curTime));
						editor.commit();
						// The first tick runs at once, so the button shows the countdown and stops
						// taking taps before the request returns.
						handler.postDelayed(runnable, 0);
						//发送请求
						toRequestSMSCode(mobile);
					}
				}
			}
		}
	}
	private void toRequestSMSCode(final String mobile) {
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
					params.put("mobile", mobile);
					// The card fields were set in toGetSMS just before this thread started.
					params.put("cardNumber",cardNumber);
					params.put("expDate",expDate);
					params.put("cvv",cvv);
					
					final HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/rhjfbindcard-sms", params,activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnObj = rootJson.getJSONObject("returnValue");
						// This order number is sent again by toRegist, which ties the confirmation
						// to this SMS request.
						orderNum = returnObj.optString("orderNum");
					}
				} catch (Exception e) {
					// 服务器连接异常
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	//计时
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// A tick reposts itself only through updateLastSMSTimeButton; if isActive is false,
			// the chain stops until onStart posts it again.
			if (isActive) {
				updateLastSMSTimeButton();
			}
		}
	};
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the progress indicator, including LOAD_SUCCESS, which loadData
			// sends without having shown one.
			hideProgress();
			switch(msg.what){
			case CONN_SUCCESS:
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(AddBcCreditCardActivity.this,
						"网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			// The bank list is already stored in bankList, so closing the progress indicator is
			// all that is needed here.
			case CONN_LOAD_SUCCESS:
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(AddBcCreditCardActivity.this,
						"获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_SUCCESS:
				realNameTxt.setText(realName);
				idCardTxt.setText(idCard);
			default:
				break;
			}
		}
	};
	
	private void updateLastSMSTimeButton() {
		long curTime = System.currentTimeMillis();
		// Using curTime as the default makes the gap zero when no deadline is stored, which resets
		// the button; with a deadline of 1,060,000 and now 1,015,500, the gap is 44,500 ms, so the
		// button shows 44 and the next tick runs a second later.
		long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME",
				curTime);
		long gap = lastTime - curTime;
		if (gap > 0) {
			smsBtn.setText("重新发送 (" + gap / 1000 + ")");
			smsBtn.setClickable(false);
			handler.postDelayed(runnable, 1000);
		} else {
			removeDJS();
		}
	}

	/**
	 * 删除记时
	 */
	private void removeDJS() {
		// Removing the stored deadline makes the next onStart reset the button right away instead
		// of resuming a countdown.
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Resumes a countdown that is still running after the screen returns, or resets the button
		// if none is.
		handler.postDelayed(runnable, 0);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks so none run after the activity is destroyed.
		handler.removeCallbacks(runnable);
	}
	
	/**
	 * Sends every card field with orderNum; on success, CONN_SUCCESS closes the screen, and any
	 * exception shows the data-error toast.
	 */
	private void toRegist() {
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken",accessToken);
					params.put("userId", userId);
					params.put("cardNumber",cardNumber);
					params.put("bankId",bankId);
					params.put("mobile",mobile);
					params.put("expDate",expDate);
					params.put("cvv",cvv);
					params.put("validateCode",validateCode);
					params.put("orderNum",orderNum);
					final HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/addCardCbd", params,AddBcCreditCardActivity.this);
					if(isSuccessResponse(resultMap)){
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}
	
	// 底部item选中方法接口
	private class ResultItemSelectedListener implements
			NormalActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int type, int which) {
			switch (type) {
			case TYPE_ACTION_SHEET_BANK:
				// which is the position in bankList, in the same order the sheet showed the names;
				// the stored id is what toConfirm checks.
				HashMap<String, String> itemMap = bankList.get(which);
				bankTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;
			}
		}
	}
	
}
