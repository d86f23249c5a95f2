/*
 * Shows the user's earnings balance and payout account details, and sends a withdrawal request. On
 * create, toLoadData posts the saved user id and access token on a background thread and copies
 * balance, real name, account number and bank name from returnValue into fields. It then signals
 * the handler to put them in the four text views. toWithDraw runs toCommit, which posts the same
 * credentials to the withdrawal endpoint; on success the handler shows a toast and closes the
 * screen. An exception on either thread sends the base class's network-error message.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 收款钱包
 */
public class ProfitPackageActivity extends BaseActivity{

	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_COMMIT_SUCCESS = 101;
	private TextView totalMoneyTxt;
	private TextView nameTxt;
	private TextView cardTxt;
	private TextView bankTxt;
	/**
	 * These four fields are written by the loader thread and read by the handler once
	 * HANDLER_LOAD_DATA_SUCCESS arrives.
	 */
	private String balance;
	private String realName;
	private String accountNumber;
	private String bankName;

	/**
	 * The main-thread receiver for both background requests. It hides the progress indicator
	 * first, whatever the message is.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				totalMoneyTxt.setText(balance);
				nameTxt.setText(realName);
				cardTxt.setText(accountNumber);
				bankTxt.setText(bankName);
				break;
			case HANDLER_COMMIT_SUCCESS:
				ToastUtils.showNormalToast(activity, "提现申请成功!", false);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profit_package_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		totalMoneyTxt = (TextView) findViewById(R.id.txt_tixian_total);
		nameTxt = (TextView) findViewById(R.id.txt_name);
		cardTxt = (TextView) findViewById(R.id.txt_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", sp.getString("USER_ID", ""));
					params.put("accessToken", sp.getString("ACCESS_TOKEN", ""));
					HashMap<String, Object> result = HttpUtils.post("restful/account/profitAccount", params, activity);
					if (isSuccessResponse(result)) {
						JSONObject json = (JSONObject) result.get("json");
						JSONObject underJson = json.getJSONObject("returnValue");
						// optString with a default gives "" for a missing key, so a missing field
						// blanks its text view instead of failing the whole load.
						balance = underJson.optString("balance","");
						realName = underJson.optString("realName","");
						accountNumber = underJson.optString("accountNumber","");
						bankName = underJson.optString("bankName","");
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {					
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * A repeated fast tap is ignored, so one press does not start two withdrawal requests.
	 */
	public void toWithDraw(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		toCommit();
	}

	/**
	 * The request carries only the user id and token, with no amount. The screen closes only after
	 * a success response; for any other response no message reaches this handler.
	 */
	private void toCommit() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", sp.getString("USER_ID", ""));
					params.put("accessToken", sp.getString("ACCESS_TOKEN", ""));					
					HashMap<String, Object> result = HttpUtils.post("restful/account/withdrawProfit", params, activity);
					if (isSuccessResponse(result)) {
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

}
