/*
 * Wallet screen that loads the user's cash account and submits withdrawals. On creation a worker
 * thread posts userId and accessToken to restful/account/cashAccount, stores the balance, holder
 * name, account number, bank, both way descriptions and the default way in fields, then messages
 * handler, which fills the views on the UI thread and pre-checks the matching radio. The radio
 * listener and that default keep txType at "1" or "2". toCommon sends txType, toJiaJi always sends
 * "1", and both post to restful/account/withdraw through toCommit. A successful withdrawal shows a
 * toast and closes the screen, while exceptions go to baseHandler as a network error.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.checkbox.PayRadioGroup;
import com.pelbelor.o2opay.checkbox.PayRadioPurified;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的钱包页面
 * 
 */
public class MoneyPackageActivity extends BaseActivity {

	/**
	 * Codes the worker threads post to handler: 100 fills the views from the loaded fields, 101
	 * confirms a withdrawal and closes the screen.
	 */
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_COMMIT_SUCCESS = 101;

	private TextView totalMoneyTxt;
	private TextView nameTxt;
	private TextView cardTxt;
	private TextView bankTxt;
	private EditText moneyEt;

	/**
	 * Way chosen by the server in the load response; only "1" and "2" pre-check a radio, and any
	 * other value checks nothing.
	 */
	private String defaultWay;
	/**
	 * Way code the next ordinary submit uses; null until the radio listener or the loaded
	 * defaultWay sets it.
	 */
	private String txType;
	private String balance; // 账户总余额
	private String realName; // 姓名
	private String accountNumber; // 账号
	private String bankName; // 银行
	private String jjtxDesc;
	private String pttxDesc;

	/**
	 * Kept as fields so the listener can compare their ids and handler can set their descriptions
	 * and checked state.
	 */
	PayRadioPurified jjPayRadio;
	PayRadioPurified ptPayRadio;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.money_package_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		totalMoneyTxt = (TextView) findViewById(R.id.txt_tixian_total);
		nameTxt = (TextView) findViewById(R.id.txt_name);
		cardTxt = (TextView) findViewById(R.id.txt_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		moneyEt = (EditText) findViewById(R.id.et_money);
		PayRadioGroup payRadioGroup = (PayRadioGroup) findViewById(R.id.genderGroup);
		jjPayRadio = (PayRadioPurified) findViewById(R.id.pr_jjtx);
		ptPayRadio = (PayRadioPurified) findViewById(R.id.pr_pttx);
		payRadioGroup.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(PayRadioGroup group, int checkedId) {
				// 获取选中单选按钮ID
				int radioButtonId = group.getCheckedRadioButtonId();
				// Checking jjPayRadio gives "1", ptPayRadio gives "2"; an id matching neither
				// leaves txType as it was.
				if (jjPayRadio.getId() == checkedId) {
					txType = "1";
				} else if (ptPayRadio.getId() == checkedId) {
					txType = "2";
				}
				PayRadioPurified radioButton = (PayRadioPurified) findViewById(radioButtonId);
				// Every child is told the checked id so each updates its own image; the group must
				// hold only PayRadioPurified children or the cast throws.
				for (int i = 0; i < group.getChildCount(); i++) {
					PayRadioPurified radioButtonTemp = (PayRadioPurified) group
							.getChildAt(i);
					radioButtonTemp.setChangeImg(checkedId);
				}
			}
		});

	}

	/**
	 * The request runs off the UI thread; results come back through the fields plus one message,
	 * and handler hides the progress shown here.
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", sharedPreferences.getString("USER_ID", ""));
					map.put("accessToken",
							sharedPreferences.getString("ACCESS_TOKEN", ""));
					HashMap<String, Object> returnMap = HttpUtils.post(
							"restful/account/cashAccount", map, activity);
					if (isSuccessResponse(returnMap)) {
						JSONObject jsonObject = (JSONObject) returnMap
								.get("json");
						// getJSONObject throws when returnValue is absent, which lands in the
						// catch as a network error, while each optString below turns a missing key
						// into an empty string.
						JSONObject returnJSONObject = jsonObject
								.getJSONObject("returnValue");
						balance = returnJSONObject.optString("balance", "");
						realName = returnJSONObject.optString("realName", "");
						accountNumber = returnJSONObject.optString(
								"accountNumber", "");
						bankName = returnJSONObject.optString("bankName", "");
						defaultWay = returnJSONObject.optString("defaultWay",
								"");
						pttxDesc = returnJSONObject.optString("pttxDesc", "");
						jjtxDesc = returnJSONObject.optString("jjtxDesc", "");
						// All fields are written before the message is queued, so handler reads
						// finished values.
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, a JSON parse failure included, is reported through the base
					// handler rather than this one.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

			;
		}.start();
	}

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and handleMessage may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is hidden for every message before the switch, so even an unknown code ends
			// the spinner.
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				totalMoneyTxt.setText(balance);
				nameTxt.setText(realName);
				cardTxt.setText(accountNumber);
				bankTxt.setText(bankName);
				jjPayRadio.setTextDesc(jjtxDesc);
				ptPayRadio.setTextDesc(pttxDesc);
				// txType is set explicitly next to the checked radio so toCommon sends the default
				// way even if the user never touches a radio.
				if ("1".equals(defaultWay)) {
					txType = "1";
					jjPayRadio.setChecked(true);
				} else if ("2".equals(defaultWay)) {
					ptPayRadio.setChecked(true);
					txType = "2";
				}
				break;
			case HANDLER_COMMIT_SUCCESS:
				ToastUtils.showNormalToast(activity, "提现申请成功!",
						false);
				finish();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 去提现说明
	 * 
	 * @param view
	 */
	public void toTiXian(View view) {
		// isFastDoubleClick drops repeated taps so one tap opens one page.
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "提现说明");
			// The page address is HttpUtils.URL_WEB plus the cms path; WebActivity gets it and the
			// title as extras.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/withdraw");
			startActivity(intent);
		}

	}

	/**
	 * 普通提现提交
	 * 
	 * @param view
	 */
	public void toCommon(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			String money = moneyEt.getText().toString();
			// Blank, non-numeric or non-positive amounts are rejected before any request. The amount
			// is sent as the typed string, not the parsed double.
			if (StringUtils.isBlank(money) || StringUtils.toDouble(money, 0) <= 0) {
				ToastUtils.showNormalToast(activity, "请输入正确的金额!",
						false);
			} else {
				// Sends whichever way the radios or defaultWay last set, else ordinary ("2").
				toCommit(txType == null ? "2" : txType, money);
			}
		}

	}

	/**
	 * 加急提现提交
	 * 
	 * @param view
	 */
	public void toJiaJi(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			String money = moneyEt.getText().toString();
			if (StringUtils.isBlank(money) || StringUtils.toDouble(money, 0) <= 0) {
				ToastUtils.showNormalToast(activity, "请输入正确的金额!",
						false);
			} else {
				// Same amount check as toCommon, but the way is fixed at "1" whatever the radios
				// show.
				toCommit("1", money);
			}
		}

	}

	/**
	 * 提现提交
	 * 
	 * @param txType
	 * @param amount
	 */
	private void toCommit(final String txType, final String amount) {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", sharedPreferences.getString("USER_ID", ""));
					map.put("accessToken",
							sharedPreferences.getString("ACCESS_TOKEN", ""));
					// This txType is the parameter, which shadows the field, so the request uses
					// the caller's value; amount is the raw text from moneyEt, such as "100.50".
					map.put("transferWay", txType);
					map.put("amount", amount);
					HashMap<String, Object> returnMap = HttpUtils.post(
							"restful/account/withdraw", map, activity);
					if (isSuccessResponse(returnMap)) {
						// Only success is posted here. Failures reach baseHandler through
						// isSuccessResponse or the catch block.
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

			;
		}.start();
	}

}
