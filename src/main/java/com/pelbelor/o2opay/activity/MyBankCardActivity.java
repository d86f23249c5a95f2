/*
 * Bank card screen. On creation a worker thread posts userId and accessToken from the default
 * SharedPreferences to restful/account/profitAccount, copies the values under returnValue into
 * fields, then messages handler, which shows the holder name, account number and bank on the UI
 * thread. Exceptions are reported to baseHandler as a network error.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的银行卡页面
 * 
 */
public class MyBankCardActivity extends BaseActivity {

	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_COMMIT_SUCCESS = 101;

	private TextView nameTxt;
	private TextView cardTxt;
	private TextView bankTxt;

	private String balance; // 账户总余额
	private String realName; // 姓名
	private String accountNumber; // 账号
	private String bankName; // 银行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_bankcard_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		nameTxt = (TextView) findViewById(R.id.txt_name);
		cardTxt = (TextView) findViewById(R.id.txt_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);

	}

	/**
	 * Same request pattern as the wallet screen, but against the profit account and without the
	 * withdrawal fields.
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
							"restful/account/profitAccount", map, activity);
					if (isSuccessResponse(returnMap)) {
						JSONObject jsonObject = (JSONObject) returnMap
								.get("json");
						// getJSONObject throws if returnValue is missing, taking the catch path; a
						// missing string key becomes an empty string and blanks its TextView.
						JSONObject returnJSONObject = jsonObject
								.getJSONObject("returnValue");
						balance = returnJSONObject.optString("balance", "");
						realName = returnJSONObject.optString("realName", "");
						accountNumber = returnJSONObject.optString(
								"accountNumber", "");
						bankName = returnJSONObject.optString("bankName", "");
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// The exception is not printed here, only turned into the network-error
					// message.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

			;
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Progress is hidden for every message code; only 100 updates the views.
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				nameTxt.setText(realName);
				cardTxt.setText(accountNumber);
				bankTxt.setText(bankName);
				break;
			default:
				break;
			}
		}

	};

}
