/*
 * Runs a transfer form: it shows the account balance and a description, loads the choice of banks,
 * validates the entered fields, and submits a transfer together with an SMS code. onCreate starts
 * loadData and toLoadBankData. When loadData succeeds, the handler fills in the balance and calls
 * toLoadBankData again, and a successful toApply clears the fields and reloads. A bank is chosen
 * through NormalActionSheet; ResultItemSelectedListener then sets bankId, which pay checks. The
 * SMS countdown keeps only a deadline in SharedPreferences. runnable re-posts itself every second
 * through updateLastSMSTimeButton until that deadline passes, and onStart restarts it, so the
 * countdown carries on after the screen is left and reopened.
 */
package com.pelbelor.o2opay.activity.receive;

import android.content.Intent;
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
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferActivity extends BaseActivity {

	private final static String TAG = TransferActivity.class.getSimpleName();

	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_GET_DATA_ERROR = 4;
	private static final int APPLY_CONN_SUCCESS = 5;
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_LOAD_BANK_SUCCESS = 101;

	/**
	 * Passed to the action sheet when it is shown and handed back as the tag in onItemSelected.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;// 银行

	private String userId;
	private String accessToken;

	private NormalActionSheet normalSheet;
	private SharedPreferences preferences;

	private TextView balanceTxt;
	private TextView zzDescTxt;
	private TextView bankTxt;
	private EditText subbranchEt;
	private EditText accountNameEt;
	private EditText accountNumberEt;
	private EditText amountEt;
	private EditText captchasEt;
	private Button smsBtn;

	private String balance;
	private String remarks;
	private String zzDesc;
	private String tip;

	private String bankId;
	private String subbranch;
	private String accountName;
	private String accountNumber;
	private String amount;
	private String captchas;
	private String bankName;

	/**
	 * Every message first dismisses the inherited proDialog, whatever its what-code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(

		Message msg) {

			if (proDialog != null && proDialog.isShowing()) {
				proDialog.dismiss();
			}
			switch (msg.what) {

			case CONN_NET_ERROR:
				Toast.makeText(TransferActivity.this, "网络连接异常!",
						Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(TransferActivity.this, "获取数据失败!",
						Toast.LENGTH_SHORT).show();
				break;
			case CONN_GET_DATA_ERROR:
				Toast.makeText(TransferActivity.this, tip, Toast.LENGTH_SHORT)
						.show();
				break;
			// After a successful submission, clearTxt resets the cached values and loadData
			// fetches the balance again. That success in turn refreshes the bank list.
			case APPLY_CONN_SUCCESS: {
				Toast.makeText(TransferActivity.this, tip, Toast.LENGTH_SHORT)
						.show();
				clearTxt();
				loadData();
				break;
			}
			case HANDLER_LOAD_DATA_SUCCESS: {
				// If the server omitted balance, the label shows only the "元" suffix, because
				// optString defaults to an empty string.
				balanceTxt.setText(balance + "元");
				amountEt.setHint("请输入转账金额");
				zzDescTxt.setText(zzDesc);

				toLoadBankData();
				break;
			}
			// HANDLER_LOAD_BANK_SUCCESS ends up here. bankList has already been swapped and is
			// read only when the sheet opens, so only the progress dismissal above has any effect.
			default:
				break;
			}
		};
	};

	private ArrayList<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.transfer_activity);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");

		// Looked up before initViews because the countdown code uses it, and onStart may post
		// runnable soon after onCreate.
		smsBtn = (Button) findViewById(R.id.btn_vcode);

		initViews();

		loadData();
		toLoadBankData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		balanceTxt = (TextView) findViewById(R.id.txt_balance);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		subbranchEt = (EditText) findViewById(R.id.et_subbranch);
		accountNameEt = (EditText) findViewById(R.id.et_accountName);
		accountNumberEt = (EditText) findViewById(R.id.et_accountNumber);
		amountEt = (EditText) findViewById(R.id.et_amount);
		captchasEt = (EditText) findViewById(R.id.et_captchas);
		zzDescTxt = (TextView) findViewById(R.id.txt_zzDesc);

		normalSheet = new NormalActionSheet(activity);
		normalSheet
				.setResultItemSelectedListener(new ResultItemSelectedListener());

	}

	/**
	 * 跳转到转账说明
	 */
	public void toInstruction(View view) {
		// Rapid repeated taps are ignored, so a single tap opens a single page.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "转账说明");
			intent.putExtra("url",
					HttpUtils.URL_WEB + "restful/cms/transfer");
			startActivity(intent);
		}
	}

	private void loadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					// The stored credentials are read again inside the thread, under the same keys
					// onCreate uses.
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId",
							preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString(
							"ACCESS_TOKEN", ""));

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/account/transactionAccount", params,
							activity);

					boolean isSuccess = isSuccessResponse(resultMap);
					if (isSuccess) {
						JSONObject jsonObject = (JSONObject) resultMap
								.get("json");

						JSONObject rootJson = jsonObject
								.getJSONObject("returnValue");
						balance = rootJson.optString("balance", "");
						remarks = rootJson.optString("remarks", "");
						zzDesc = rootJson.optString("zzDesc", "");
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// Failures are reported through the base class's baseHandler, not this
					// activity's handler.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 更改银行卡
	 * 
	 * @param view
	 */
	public void toChangeBank(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			// bankTxt is rebound to the tapped view, so the selected bank's name appears on the
			// view that opened the sheet.
			bankTxt = (TextView) view;

			// bankList stays empty until a bank load succeeds; an empty list is passed on as is.
			normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
		}
	}

	/**
	 * 清空文本
	 */
	private void clearTxt() {
		// Only the cached strings and the balance label are reset. zzDescTxt is set back to the
		// last zzDesc that was loaded.
		balance = "";
		captchas = "";
		amount = "";

		balanceTxt.setText(balance);
		zzDescTxt.setText(zzDesc);
	}

	public void pay(View view) {
		// Fields are checked in a fixed order, and the first blank one shows its toast and
		// returns. For example, if both the captcha and the bank are blank, only the captcha
		// message appears. Each check also assigns its field, so fields after a failed check keep
		// their earlier values.
		if (StringUtils.isBlank((captchas = captchasEt.getText().toString()))) {
			Toast.makeText(this, "短信验证码不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank(bankId)) {
			Toast.makeText(this, "银行不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank((subbranch = subbranchEt.getText()
				.toString()))) {
			Toast.makeText(this, "开户行支行不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank((accountName = accountNameEt.getText()
				.toString()))) {
			Toast.makeText(this, "开户名不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils.isBlank((accountNumber = accountNumberEt
				.getText().toString()))) {
			Toast.makeText(this, "银行账号不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else if (StringUtils
				.isBlank((amount = amountEt.getText().toString()))) {
			Toast.makeText(this, "转账金额不能为空!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			// 条件合法,进行转账申请
			toApply();
		}
	}

	/**
	 * 加载银行列表
	 */
	private void toLoadBankData() {

		// No progress dialog is shown here. The posted message still dismisses any dialog that
		// loadData left open.
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bank/banks", params, TransferActivity.this);

					boolean isSuccess = isSuccessResponse(resultMap);
					if (isSuccess) {
						JSONObject jsonObject = (JSONObject) resultMap
								.get("json");
						JSONArray bankJSONArray = jsonObject
								.getJSONArray("returnValue");
						ArrayList<HashMap<String, String>> banks = new ArrayList<HashMap<String, String>>();

						for (int i = 0, len = bankJSONArray.length(); i < len; i++) {
							JSONObject bankObj = bankJSONArray
									.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// The server's bankId and bankName become the "id" and "name" keys
							// that onItemSelected reads.
							map.put("id", bankObj.optString("bankId"));
							map.put("name", bankObj.optString("bankName"));
							banks.add(map);
						}
						// The list is built locally and swapped in with a single assignment, so
						// the sheet never sees a partly filled list.
						bankList = banks;

						handler.sendEmptyMessage(HANDLER_LOAD_BANK_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// 获取失败,也不影响转账功能,此处重置一下
					handler.sendEmptyMessage(HANDLER_LOAD_BANK_SUCCESS);
				}
			}

		}.start();
	}

	private void toApply() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId",
							preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString(
							"ACCESS_TOKEN", ""));

					// These fields were filled by pay on the main thread before this thread
					// started.
					params.put("bankId", bankId);
					params.put("accountName", accountName);
					params.put("accountNumber", accountNumber);
					params.put("subbranch", subbranch);
					params.put("accountName", accountName);

					params.put("captchas", captchas);
					params.put("amount", amount);

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/account/transaction", params, activity);

					boolean isSuccess = isSuccessResponse(resultMap);
					if (isSuccess) {
						// tip is set before the message is sent, because the handler reads it when
						// it shows the toast.
						tip = "转账申请提交成功!";
						handler.sendEmptyMessage(APPLY_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}

	/**
	 * 获取验证码
	 * 
	 * @param view
	 */
	public void toGetSMS(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			long curTime = System.currentTimeMillis();
			// 最后一次获取验证码时候,提前1分钟,使不影响其他判断.
			SharedPreferences.Editor editor = preferences.edit();
			// The stored value is the end of the countdown. A tap at time t saves t + 60000, so
			// the button counts down for sixty seconds.
			editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime
					+ 60000L);

			// commit writes synchronously, so the runnable posted on the next line reads the new
			// deadline.
			editor.commit();
			// A zero delay starts the countdown on the next pass of the main loop instead of one
			// second later.
			handler.postDelayed(runnable, 0);
			toRequestSMSCode();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If no deadline is stored, updateLastSMSTimeButton sees a gap of zero and resets the
		// button straight away.
		handler.postDelayed(runnable, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This breaks the chain of self-posting callbacks once the activity is destroyed.
		handler.removeCallbacks(runnable);
	}

	Runnable runnable = new Runnable() {
		public void run() {
			// When the activity is not active, the runnable does not re-post itself, so the chain
			// stops until onStart posts it again.
			if (isActive) {
				updateLastSMSTimeButton();
			}
		}
	};

	private void toRequestSMSCode() {
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString(
							"ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID",
							"");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					System.out.println("----------------------SMS");
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/sms/transactionCaptchas", params, activity);
					// The response is not acted on, so the countdown runs whether or not the SMS
					// request succeeded.
					@SuppressWarnings("unused")
					boolean isSuccess = isSuccessResponse(resultMap);

				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

		}.start();
	}

	/**
	 * 更新获取短信验证码倒计时的时间
	 */
	private void updateLastSMSTimeButton() {
		long curTime = System.currentTimeMillis();
		// Defaulting to curTime makes a missing key give a gap of zero, which ends the countdown.
		long lastTime = preferences.getLong(
				"USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
		long gap = lastTime - curTime;
		if (gap > 0) {
			// Integer division drops the fraction, so a gap of 59500 ms shows as 59 and a gap of
			// 500 ms shows as 0.
			smsBtn.setText("重新发送 (" + gap / 1000 + ")");
			smsBtn.setClickable(false);
			// 递归执行
			handler.postDelayed(runnable, 1000);
		} else {
			removeDJS();
		}
	}

	/**
	 * 结束验证码倒计时并恢复按钮
	 */
	private void removeDJS() {
		// 取消handler
		handler.removeCallbacks(runnable);
		smsBtn.setText("获取验证码");
		smsBtn.setClickable(true);

		SharedPreferences.Editor editor = preferences.edit();
		// With the key removed, a later onStart finds no deadline and leaves the button enabled.
		editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
		editor.commit();
	}

	/**
	 * 列表项点击事件
	 * 
	 */
	private class ResultItemSelectedListener implements
			NormalActionSheet.IResultItemSelectedListener {

		/**
		 * The tag chooses which list the selection belongs to, and pos indexes bankList as it is
		 * when the item is tapped.
		 */
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) {
			case TYPE_ACTION_SHEET_BANK:
				HashMap<String, String> itemMap = bankList.get(pos);
				bankTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;
			default:
				break;
			}
		}
	}

}
