/*
 * Shows the VIP upgrade offer with a struck-through original price and an enlarged discounted
 * price, fetched on a background thread. toLoadData reads the token and user id from default
 * preferences, stores originalPrice and price, and signals the handler, which styles both strings
 * on the main thread. Two buttons lead on: online payment through a web screen whose URL carries
 * the same credentials, and QR scanning with a type code.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IrUpgradeActivity extends BaseActivity {
	private static final int CONN_LOAD_DATA_SUCCESS = 1;
	/**
	 * Message codes for handler; of the two, only the load code is sent from this class's code.
	 */
	private static final int CONN_ACTIVE_SUCCESS = 9;
	private TextView orPriceTxt, priceTxt;
	private String price, originalPrice, activatronCode;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_ACTIVE_SUCCESS:
				Toast.makeText(IrUpgradeActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
				break;
			case CONN_LOAD_DATA_SUCCESS:
				// Adds a three-character prefix, so the discount value starts at index 3.
				price = "折扣:" + price;
				SpannableString mspOrPrice = new SpannableString(originalPrice);
				SpannableString mspPrice = new SpannableString(price);
				// Strikes from index 3 to the end; e.g. a length-6 original price gets characters
				// 3 to 5 struck, and one shorter than 3 gets an empty span instead of an
				// out-of-range error.
				mspOrPrice.setSpan(new StrikethroughSpan(), Math.min(3, originalPrice.length()), originalPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置删除线
				// Enlarges the text between the prefix and the last three characters to 21dip;
				// e.g. price "12345" becomes a length-8 string and only "12" is enlarged, while an
				// empty price gives the empty range 3 to 3.
				mspPrice.setSpan(new AbsoluteSizeSpan(21, true), 3, Math.max(3, price.length() - 3), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				orPriceTxt.setText(mspOrPrice);
				priceTxt.setText(mspPrice);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_upgrade_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		orPriceTxt = (TextView) findViewById(R.id.txt_orPrice);
		priceTxt = (TextView) findViewById(R.id.txt_price);
	}

	public void toOnlinePay(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			String accessToken = preferences.getString("ACCESS_TOKEN", "");
			String userId = preferences.getString("USER_ID", "");
			// Token and user id travel in the query string of the payment page URL handed to
			// UpgradePayActivity.
			String url = HttpUtils.URL_PAY + "restful/payment/open-ir-upay?userId=" + userId + "&accessToken=" + accessToken;
			Intent intent = new Intent(this, UpgradePayActivity.class);
			intent.putExtra("name", "升级VIP开通");
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}

	public void toScan(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("type", 16);
			startActivity(intent);
		}
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/payment/open-ir", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject rootJson = json.getJSONObject("returnValue");
						// Empty string when absent, so the handler's span arithmetic always gets a
						// non-null string.
						originalPrice = rootJson.optString("originalPrice", "");
						price = rootJson.optString("price", "");
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// Every failure is reported through BaseActivity's shared handler as a network
					// error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

}
