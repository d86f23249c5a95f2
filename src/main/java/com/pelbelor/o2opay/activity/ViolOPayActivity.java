/*
 * Shows the charges of one violation order, named by the "orderId" extra, and lets the user pay it
 * in one of two ways. onCreate wires the views and starts a background post that fills the six
 * string fields. That thread then sends a message to the main-thread handler, which copies the
 * fields into the text views. The radio group keeps payType at "1" or "2". The pay button reads
 * payType to choose between a posted request whose returned payUrl opens in a web page and a pay
 * URL built locally from the stored user id and token. The detail button opens the detail screen
 * for the same order.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.checkbox.PayRadioGroup;
import com.pelbelor.o2opay.checkbox.PayRadioPurified;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class ViolOPayActivity extends BaseActivity {

	/**
	 * Codes the handler switches on: the load code fills the text views and the commit code closes
	 * this screen.
	 */
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_COMMIT_SUCCESS = 101;

	private TextView snTxt;
	private TextView fineAmountTxt;
	private TextView totalScoreTxt;
	private TextView scoreFeeTxt;
	private TextView serviceFeeTxt;
	private TextView totalAmountTxt;

	PayRadioPurified aliPayRadio;
	PayRadioPurified kjPayRadio;

	/**
	 * Taken from the launching intent's "orderId" extra and sent with every request here; it is
	 * null when the extra is absent.
	 */
	private String orderId;
	/**
	 * "1" selects the posted payment request and "2" the locally built pay URL; toCommon does
	 * nothing for any other value.
	 */
	private String payType;

	/**
	 * Written on the load thread and read by the handler only after the success message is sent,
	 * so the views show the values of the last successful load.
	 */
	private String sn;
	private String fineAmount;
	private String totalScore;
	private String scoreFee;
	private String serviceFee;
	private String totalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viol_o_pay_activity);
		orderId = getIntent().getStringExtra("orderId");
		initViews();
		toLoadData();
	}

	private void initViews() {
		snTxt = (TextView) findViewById(R.id.txt_sn);
		fineAmountTxt = (TextView) findViewById(R.id.txt_fineAmount);
		totalScoreTxt = (TextView) findViewById(R.id.txt_totalScore);
		scoreFeeTxt = (TextView) findViewById(R.id.txt_scoreFee);
		serviceFeeTxt = (TextView) findViewById(R.id.txt_serviceFee);
		totalAmountTxt = (TextView) findViewById(R.id.txt_totalAmount);

		PayRadioGroup payRadioGroup = (PayRadioGroup) findViewById(R.id.genderGroup);
		aliPayRadio = ((PayRadioPurified) findViewById(R.id.pay_ali));
		kjPayRadio = ((PayRadioPurified) findViewById(R.id.pay_kj));

		payRadioGroup
				.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(PayRadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						// checkedId is compared with the two known options; any other id leaves
						// payType as it was.
						if(aliPayRadio.getId()==checkedId){
							payType="1";
						}else if(kjPayRadio.getId()==checkedId){
							payType="2";
						}
						PayRadioPurified rb = (PayRadioPurified) ViolOPayActivity.this
								.findViewById(radioButtonId);
						// Let every option refresh its image for the new selection
						for (int i = 0; i < group.getChildCount(); i++) {
							PayRadioPurified purifiedRadioButton = (PayRadioPurified) group
									.getChildAt(i);
							purifiedRadioButton.setChangeImg(checkedId);
						}
					}
				});
		// payType is set directly as well as by checking the first option, so it holds "1" from
		// the start whatever the listener does on this call.
		payType="1";
		aliPayRadio.setChecked(true);
		
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs where views
	 * may be touched; progress is hidden for either message code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				snTxt.setText(sn);
				fineAmountTxt.setText(fineAmount);
				totalScoreTxt.setText(totalScore);
				scoreFeeTxt.setText(scoreFee);
				serviceFeeTxt.setText(serviceFee);
				totalAmountTxt.setText(totalAmount);

				break;
			case HANDLER_COMMIT_SUCCESS:
				finish();
				break;
			}
		}
	};

	/**
	 * Sends the stored user id and access token, with the order id under the key "id"; missing
	 * preferences are sent as empty strings. Any exception, including a response without a
	 * returnValue object, is reported through baseHandler as a network error.
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", settings.getString("USER_ID", ""));
					params.put("accessToken",
							settings.getString("ACCESS_TOKEN", ""));
					params.put("id", orderId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/violOrder/voInfo", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject rootJson = json.getJSONObject("returnValue");

						// optString with a "" fallback means an absent key shows as blank text
						// rather than failing the whole load.
						sn = rootJson.optString("sn", "");
						fineAmount = rootJson.optString("fineAmount", "");
						totalScore = rootJson.optString("totalScore", "");
						scoreFee = rootJson.optString("scoreFee", "");
						serviceFee = rootJson.optString("serviceFee", "");
						totalAmount = rootJson.optString("totalAmount", "");

						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Opens the order detail screen for the same orderId; taps that isFastDoubleClick flags are
	 * dropped.
	 */
	public void toTiXian(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(this, VODetailActivity.class);
			intent.putExtra("orderId", orderId);
			startActivity(intent);
		}
	}

	public void toCommon(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			if ("1".equals(payType)) {
				alipayCommit();
			} else if ("2".equals(payType)) {
				toKJ();
			}
		}
	}

	/**
	 * Posts the order id with the stored credentials and, on success, opens WebActivity with the
	 * returned payUrl ("" if absent). It then sends the commit message so this screen finishes
	 * behind the web page.
	 */
	private void alipayCommit() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", settings.getString("USER_ID", ""));
					params.put("accessToken",
							settings.getString("ACCESS_TOKEN", ""));
					params.put("orderId", orderId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/violOrder/alipay", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject rootJson = json.getJSONObject("returnValue");

						String payUrl = rootJson.optString("payUrl", "");
						Intent intent = new Intent(ViolOPayActivity.this,
								WebActivity.class);
						intent.putExtra("title", "支付宝支付");
						intent.putExtra("url", payUrl);
						startActivity(intent);
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Builds the pay URL from HttpUtils.URL_PAY plus a query string carrying the user id, token
	 * and order id, and opens JdPayWebActivity with it; no request is made from this screen. It
	 * returns early on a fast double click or when isActive is false.
	 */
	public synchronized void toKJ() {

		if (CommonUtils.isFastDoubleClick())
			return;
		if (!isActive)
			return;
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		String accessToken = settings.getString("ACCESS_TOKEN", "");
		String userId = settings.getString("USER_ID", "");

		String url = HttpUtils.URL_PAY + "restful/violOrder/upay?userId=" + userId
				+ "&accessToken=" + accessToken + "&orderId="
				+ orderId;
		Intent intent = new Intent(this, JdPayWebActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

}
