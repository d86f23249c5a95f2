/*
 * Earnings screen. On creation a worker thread posts userId and accessToken to
 * /restful/profit/profitData, copies the profit, today, yesterday and total amounts from
 * returnValue into fields, and messages handler, which writes them into four TextViews on the UI
 * thread. Five public tap handlers each open another screen: withdrawal, the rule page,
 * commissions, QR cards and direct friends. Each one is guarded by isFastDoubleClick so a burst of
 * taps starts one screen.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.user.DirectUserListActivity;
import com.pelbelor.o2opay.activity.user.ProfitActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的收益页面
 * 
 */
public class MyProfitActivity extends BaseActivity {

	/**
	 * The only code handler acts on; any other message just hides the progress.
	 */
	private static final int CONN_LOAD_DATA_SUCCESS = 1;
	private String profitAmount;
	private String totalAmount;
	private String yesterdayAmount;
	private String todayAmount;
	private TextView profitAmountTxt;
	private TextView totalAmountTxt;
	private TextView yesterdayAmountTxt;
	private TextView todayAmountTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_profit_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		profitAmountTxt = (TextView) findViewById(R.id.txt_profit_amount);
		totalAmountTxt = (TextView) findViewById(R.id.txt_total_amount);
		todayAmountTxt = (TextView) findViewById(R.id.txt_today_amount);
		yesterdayAmountTxt = (TextView) findViewById(R.id.txt_yesterday_amount);
	}

	/**
	 * 提款页面
	 * 
	 * @param view
	 */
	public void toWithDraw(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			// Starts ProfitPackageActivity with no extras.
			Intent intent = new Intent(activity, ProfitPackageActivity.class);
			activity.startActivity(intent);
		}

	}

	/**
	 * 推广规则说明页面
	 * 
	 * @param view
	 */
	public void toTuiGuang(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "规则说明");
			// The rule page address is URL_WEB plus restful/cms/spread, shown in WebActivity under
			// the given title.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/spread");
			startActivity(intent);
		}

	}

	/**
	 * 佣金页面
	 * 
	 * @param view
	 */
	public void toProfit(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, ProfitActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 二维码名片页面
	 * 
	 * @param view
	 */
	public void toQrCard(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, QrCardListActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * 我的好友页面
	 * 
	 * @param view
	 */
	public void toWdrm(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, DirectUserListActivity.class);
			startActivity(intent);
		}

	}

	/**
	 * The worker thread keeps the network call off the UI thread; the amounts come back through
	 * the fields and one message.
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = sharedPreferences.getString(
							"ACCESS_TOKEN", "");
					String userId = sharedPreferences.getString("USER_ID", "");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", userId);
					map.put("accessToken", accessToken);
					HashMap<String, Object> returnMap = HttpUtils.post(
							"/restful/profit/profitData", map, activity);
					// On a non-success response isSuccessResponse has the base handler show the error.
					if (isSuccessResponse(returnMap)) {
						JSONObject jsonObject = (JSONObject) returnMap
								.get("json");
						// getJSONObject throws if returnValue is missing, which leads to the
						// network-error message; a missing amount key becomes an empty string and
						// blanks its TextView.
						JSONObject returnJSONObject = jsonObject
								.getJSONObject("returnValue");
						profitAmount = returnJSONObject.optString(
								"profitAmount", "");
						todayAmount = returnJSONObject.optString("todayAmount",
								"");
						yesterdayAmount = returnJSONObject.optString(
								"yesterdayAmount", "");
						totalAmount = returnJSONObject.optString("totalAmount",
								"");
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, JSON or network, becomes the same network-error message.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

			;
		}.start();
	}

	/**
	 * Bound to the main looper because the activity is built on the main thread, so the setText
	 * calls run where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				profitAmountTxt.setText(profitAmount);
				totalAmountTxt.setText(totalAmount);
				yesterdayAmountTxt.setText(yesterdayAmount);
				todayAmountTxt.setText(todayAmount);
				break;
			}
		};
	};
}
