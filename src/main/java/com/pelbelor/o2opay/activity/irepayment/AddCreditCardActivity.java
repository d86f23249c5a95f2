/*
 * Runs the screen where a user binds a credit card. On creation it fetches the user's real name
 * and ID card number and the bank list on background threads. It then collects the card details, a
 * bank picked from an action sheet, and bill and due dates from two date pickers. Requesting an
 * SMS code posts the card details and keeps the returned orderId, which the final addCard request
 * sends along with the code. Worker threads reach the views only through messages to handler, and
 * the SMS button countdown is kept as a deadline in shared preferences.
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
import com.pelbelor.o2opay.widget.CustomDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddCreditCardActivity extends BaseActivity {

	private static final String TAG = "AddCreditCardActivity";
	
	/**
	 * Message codes for handler; the background threads send them with sendEmptyMessage and
	 * handleMessage switches on them.
	 */
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	private static final int LOAD_SUCCESS = 5;
	/**
	 * Tag passed to the action sheet when it is shown, and matched again in
	 * ResultItemSelectedListener to tell which list the pick came from.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;
	
	private CustomDatePicker customDatePicker1, customDatePicker2;
	
	private EditText cardNumberEt, mobileEt, cvnEt, expDateEt, vcodeEt;
	private TextView bankTxt, billDateTxt, dueDateTxt, realNameTxt,idCardTxt;
	private Button smsBtn;
	
	/**
	 * Set once in initView, so both date pickers open on the date the screen was created, not on
	 * the date of the click.
	 */
	private Date nowDate;
	private NormalActionSheet normalSheet;

	private SharedPreferences preferences;
	private String accessToken;
	private String userId;
	private String bankId;
	/**
	 * Filled by toLoadBankData; each entry maps "id" to a bank id and "name" to its display name,
	 * and the selection listener reads the entry at the picked position.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	private String cardNumber, mobile, expDate, cvv, validateCode, billDate, dueDate,
			realName,idCard;
	
	/**
	 * Set only when an SMS code request succeeds, and sent with the card registration.
	 */
	private String orderId;

	/**
	 * Each run refreshes the SMS button; updateLastSMSTimeButton reposts this runnable every
	 * second while the countdown lasts, so it works as a one-second timer.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			// handler自带方法实现定时器
			if (isActive) {
				updateLastSMSTimeButton();
			}
		}
	};
	
	/**
	 * Runs on the main thread. hideProgress runs before the switch, so every message, including
	 * CONN_LOAD_SUCCESS which falls to default, dismisses the progress shown by a request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_SUCCESS:
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(AddCreditCardActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(AddCreditCardActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case LOAD_SUCCESS:
				realNameTxt.setText(realName);
				idCardTxt.setText(idCard);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.add_credit_card_activity);
		// The token and user id read here are used by toLoadBankData and toRegist, while loadData
		// and toRequestSMSCode read them from preferences again.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		initView();
		loadData();
		toLoadBankData();
	}

	private void initView() {
		nowDate = new Date();
		realNameTxt = (TextView) findViewById(R.id.txt_name);
		idCardTxt = (TextView)findViewById(R.id.txt_idCard);
		cardNumberEt = (EditText) findViewById(R.id.et_card);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		cvnEt = (EditText) findViewById(R.id.et_cvn2);
		expDateEt = (EditText) findViewById(R.id.et_expiry_date);
		mobileEt = (EditText) findViewById(R.id.et_mobile);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		billDateTxt = (TextView) findViewById(R.id.txt_bill_date);
		dueDateTxt = (TextView) findViewById(R.id.txt_due_date);
		vcodeEt = (EditText) findViewById(R.id.et_vcode);
		smsBtn = (Button) findViewById(R.id.btn_vcode);
		initDatePicker();
		// The listener is set once here; it writes the picked bank into bankId and into whatever
		// view bankTxt refers to at that moment.
		normalSheet = new NormalActionSheet(AddCreditCardActivity.this.activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
	}

	/**
	 * Builds two pickers with the same range, 2017-01-01 to 2021-12-31, with hours and minutes
	 * hidden; they differ only in which field and label their callbacks write.
	 */
	private void initDatePicker() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		sdf.format(new Date());
		customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				// The picker returns "yyyy-MM-dd HH:mm", so splitting on the space keeps only the
				// date, e.g. "2018-05-20 12:00" becomes "2018-05-20".
				billDate = time.split(" ")[0];
				billDateTxt.setText(billDate);
			}
		}, "2017-01-01 12:00", "2021-12-31 12:00"); // 初始化时间
		customDatePicker1.showSpecificTime(false); // 不显示时和分
		customDatePicker1.setIsLoop(false); // 不允许循环滚动
		customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
			@Override
			public void handle(String time) { // 回调接口，获得选中的时间
				dueDate = time.split(" ")[0];
				dueDateTxt.setText(dueDate);
			}
		}, "2017-01-01 12:00", "2021-12-31 12:00"); // 初始化时间
		customDatePicker2.showSpecificTime(false); // 不显示时和分
		customDatePicker2.setIsLoop(false); // 不允许循环滚动
	}

	/**
	 * Opens the bill date picker on nowDate; billDate stays null until a date is chosen, and
	 * toConfirm rejects it while blank.
	 */
	public void toSelectBillDate(View view) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		customDatePicker1.show(sdf.format(nowDate));
	}

	public void toSelectDueDate(View view) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		customDatePicker2.show(sdf.format(nowDate));
	}

	public void toChangeBank(View view) {
		// isFastDoubleClick filters a second click in quick succession so the sheet is not opened
		// twice.
		if (!CommonUtils.isFastDoubleClick()) {
			// The clicked view becomes bankTxt, so the selection callback writes the bank name
			// into the view that opened the sheet.
			bankTxt = (TextView) view;
			normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
		}
	}

	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int tag, int position) {
			switch (tag) {
			case TYPE_ACTION_SHEET_BANK:
				// position indexes bankList directly, so the list held here must be the one the
				// sheet was shown with.
				HashMap<String, String> itemMap = bankList.get(position);
				bankTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Copies all inputs into fields, then checks them in a fixed order and shows a toast only for
	 * the first blank one; toRegist runs only when all eight are filled, and its thread reads
	 * these same fields.
	 */
	public void toConfirm(View view) {
		cardNumber = cardNumberEt.getText().toString();
		mobile = mobileEt.getText().toString();
		expDate = expDateEt.getText().toString();
		cvv = cvnEt.getText().toString();
		validateCode = vcodeEt.getText().toString();
		if (StringUtils.isBlank(cardNumber)) {
			ToastUtils.showDataErrorToast(this, "请输入信用卡号!");
		} else if (StringUtils.isBlank(bankId)) {
			ToastUtils.showDataErrorToast(this, "请先选择银行!");
		} else if (StringUtils.isBlank(mobile)) {
			ToastUtils.showDataErrorToast(this, "请输入银行预留手机号!");
		} else if (StringUtils.isBlank(cvv)) {
			ToastUtils.showDataErrorToast(this, "请输入信用卡背面3位数!");
		} else if (StringUtils.isBlank(expDate)) {
			ToastUtils.showDataErrorToast(this, "请输入信用卡有效期!");
		} else if (StringUtils.isBlank(validateCode)) {
			ToastUtils.showDataErrorToast(this, "请输入验证码!");
		} else if (StringUtils.isBlank(billDate)) {
			ToastUtils.showDataErrorToast(this, "请选择账单日!");
		} else if (StringUtils.isBlank(dueDate)) {
			ToastUtils.showDataErrorToast(this, "请选择还款日!");
		} else {
			toRegist();
		}
	}
	
	/**
	 * 加载用户数据
	 */
	private void loadData() {
		// Runs the request off the main thread; the results are stored in fields and shown only
		// when LOAD_SUCCESS reaches handler.
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/account/userInfo",
							params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject content = (JSONObject) resultMap.get("json");
						JSONObject returnValue = content
								.getJSONObject("returnValue");
						// optString with "" yields empty text instead of throwing when the server
						// leaves out the field.
						realName = returnValue.optString("realName", "");
						idCard = returnValue.optString("idCard", "");
						//handler send a signal to reflash data
						handler.sendEmptyMessage(LOAD_SUCCESS);
					} 
				}  catch (Exception e) {
					// Any exception, such as a missing returnValue object, is reported to the base
					// handler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	private void toLoadBankData() {
		// Shows the progress before the thread starts; handler hides it when the result message
		// arrives.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bank/banks", params,
							AddCreditCardActivity.this);
					// A response that is not successful sends no message here; isSuccessResponse has
					// the base handler hide the progress and show the server's reason.
					if (isSuccessResponse(resultMap)) {
						JSONObject content = (JSONObject) resultMap.get("json");
						JSONArray bankJSONArray = content.getJSONArray("returnValue");
						// A new list replaces the old one, so a repeated load does not add
						// duplicate banks.
						bankList = new ArrayList<HashMap<String,String>>();
						for (int i = 0, bankLen = bankJSONArray.length(); i < bankLen; i++) {
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// The server's bankId and bankName are stored under the keys "id" and
							// "name" that ResultItemSelectedListener reads.
							map.put("id", bankObj.optString("bankId"));
							map.put("name", bankObj.optString("bankName"));
							bankList.add(map);
						}
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// The progress shown in toLoadBankData is dismissed and the data error shown.
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param view
	 */
	public void toGetSMS(View view) {
		// Checks run in order: mobile format, card number, CVV, then expiry date; the first one
		// that fails shows a toast and nothing is sent.
		if (!CommonUtils.isFastDoubleClick()) {
			String mobile = mobileEt.getText().toString();
			if (!StringUtils.isMobile(mobile)) {
				ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
			} else {
				cardNumber = cardNumberEt.getText().toString();
				if(StringUtils.isBlank(cardNumber)){
					ToastUtils.showNormalToast(this, "请输入信用卡号！", false);
				} else{
					expDate = expDateEt.getText().toString();
					cvv = cvnEt.getText().toString();
					if (StringUtils.isBlank(cvv)) {
						ToastUtils.showDataErrorToast(this, "请输入信用卡背面3位数!");
					} else if (StringUtils.isBlank(expDate)) {
						ToastUtils.showDataErrorToast(this, "请输入信用卡有效期!");
					} else{
						//刷新下次请求验证码的时间
						long curTime = System.currentTimeMillis();
						// The stored value is a deadline one minute ahead, not the click time;
						// e.g. a click at 1,000,000 ms stores 1,060,000.
						SharedPreferences.Editor editor = preferences.edit();
						editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME",
								curTime + 1 * 60 * 1000);
						editor.commit();
						// 触发更新最后发送验证码的时间
						handler.postDelayed(runnable, 0);
						// The countdown has already started here, before the request is sent and
						// whatever its result; the card fields set above are read by the request
						// thread, while the mobile number is passed in.
						toRequestSMSCode(mobile);
					}
				}
			}
		}
	}
	
	/**
	 * 请求短信验证码
	 * 
	 * @param mobile
	 */
	private void toRequestSMSCode(final String mobile) {
		// Reads the card number, expiry date and CVV from the fields that toGetSMS has just set.
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString(
							"ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("mobile", mobile);
					params.put("cardNumber", cardNumber);
					params.put("expDate", expDate);
					params.put("cvv", cvv);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/hlbindcard-sms",
							params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject content = (JSONObject) resultMap.get("json");
						JSONObject returnValue = content.getJSONObject("returnValue");
						// Kept for toRegist, which sends it as orderId together with the entered
						// code.
						orderId = returnValue.optString("orderId");
					}
				} catch (Exception e) {
					// Any exception while sending or parsing is reported to the base handler as a
					// network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * 更新验证码按钮对应的文字及按钮点击事件的可用性
	 */
	private void updateLastSMSTimeButton() {
		long curTime = System.currentTimeMillis();
		// With no stored deadline the current time is the default, so gap is 0 and the button is
		// reset.
		long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		long gap = lastTime - curTime;
		// Example: with a deadline 60,000 ms after the click, at 12,500 ms later gap is 47,500 and
		// the button reads "重新发送 (47)", because integer division drops the fraction.
		if (gap > 0) {
			smsBtn.setText("重新发送 (" + (gap / 1000) + ")");
			smsBtn.setClickable(false);
			handler.postDelayed(runnable, 1000);
		} else {
			removeDJS();
		}
	}

	/**
	 * 移除倒计时
	 */
	private void removeDJS() {
		// Stops any pending tick, re-enables the button and deletes the deadline so later checks
		// start from an empty state.
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}

	@Override
	protected void onStart() {
		// Posting on every start resumes the countdown from the stored deadline after the screen
		// comes back.
		super.onStart();
		// 刷新验证码的倒数时间
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending ticks keeps the runnable from touching the button after the activity is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
	
	private void toRegist() {
		// Sends every field captured by toConfirm plus the orderId from the SMS request; on
		// success handler finishes the activity.
		showProgress();
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					params.put("cardNumber", cardNumber);
					params.put("bankId", bankId);
					params.put("mobile", mobile);
					params.put("expDate", expDate);
					params.put("cvv", cvv);
					params.put("validateCode", validateCode);
					params.put("billDate", billDate);
					params.put("dueDate", dueDate);
					params.put("orderId", orderId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/addCard", params,
							AddCreditCardActivity.this);
					// A response that is not successful sends no message here; isSuccessResponse has
					// the base handler hide the progress and show the server's reason.
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// A failed request clears the progress and shows the data error. The screen
					// stays open because only CONN_SUCCESS finishes it.
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}
}
