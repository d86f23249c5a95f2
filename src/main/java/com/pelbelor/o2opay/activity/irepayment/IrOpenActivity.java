/*
 * Service-opening screen. It loads the current and original prices, then offers three routes: pay
 * online in a web page, scan a code, or submit a typed activation code. Each network call runs on
 * its own thread, stores its results in fields, and then messages the handler. The handler formats
 * the two prices with spans or shows a toast. The price fields are filled before their message is
 * sent, and the handler reads them only on CONN_LOAD_DATA_SUCCESS.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *还款开通信小秘界面
 *
 */
public class IrOpenActivity extends BaseActivity {
	private TextView priceTxt,orPriceTxt;
	private EditText codeEt;
	
	/**
	 * Both prices come from the load reply and default to "" when their keys are missing.
	 */
	private String price; 
	private String originalPrice;
	
	/**
	 * Copied from the input on the main thread before the submit thread starts, so the thread
	 * reads a fixed value.
	 */
	private String activatronCode;
	
	/**
	 * Message codes: 0x01 carries the loaded prices and 0x09 confirms activation; failures go to
	 * baseHandler instead.
	 */
	private static final int CONN_LOAD_DATA_SUCCESS = 0x01;
	private static final int CONN_ACTIVE_SUCCESS 	= 0x09;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_open_activity);
		initViews();
		toLoadData();
	}
	
	/**
	 * TODO 初始化
	 */
	private void initViews() {
		orPriceTxt	= (TextView) findViewById(R.id.txt_orPrice);
		priceTxt	= (TextView) findViewById(R.id.txt_price);
		codeEt 		= (EditText) findViewById(R.id.et_code);
	}
	
	/**
	 * TODO 跳转到在线支付界面
	 * @param view
	 */
	public void toOnlinePay(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			String accessToken = sp.getString("ACCESS_TOKEN", "");
			String userId = sp.getString("USER_ID", "");
			// userId and accessToken travel as query parameters of the page URL that
			// JdPayWebActivity receives under the "url" extra.
			String url = HttpUtils.URL_WEB_SSL + "restful/payment/open-ir-upay?userId=" + userId + "&accessToken="+accessToken;
			Intent intent = new Intent(this,JdPayWebActivity.class);
			intent.putExtra("title", "信小秘服务开通");
			intent.putExtra("url", url);
			startActivity(intent);
		}
	}
	
	/**
	 * TODO 跳转到扫一扫界面
	 * @param view
	 */
	public void toScan(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			Intent locationIntent = new Intent(this, CaptureActivity.class);
			locationIntent.putExtra("type", 16);
			startActivity(locationIntent);
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Progress is hidden on every handled message; confirmOpen never shows it, so only the
			// load path needs this.
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				// Prefixes a 3-character label, so the amount starts at index 3. The spans below
				// depend on that offset.
				price		= "折扣:" + price;
				// Strikes out originalPrice from index min(3, length) to its end. For length 6,
				// indices 3 to 6 are struck. For length 2, start and end are both 2, an empty
				// span, so setSpan gets no out-of-range start.
				SpannableString mspOrPrice	= new SpannableString(originalPrice);
				// Sets 21 dip (the true flag) on price from index 3 to max(3, length - 3). For
				// "折扣:" + "12.00" (length 8) it enlarges indices 3 to 5, "12". For an empty price
				// (length 3) the span is empty.
				SpannableString mspPrice	= new SpannableString(price);
				//删除线
				mspOrPrice.setSpan(new StrikethroughSpan(), Math.min(3, originalPrice.length()), originalPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				//字体大小
				mspPrice.setSpan(new AbsoluteSizeSpan(21, true), 3, Math.max(3, price.length()-3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //dip
				// Setting the spanned text keeps the strike and size styling that a plain String
				// would lose.
				orPriceTxt.setText(mspOrPrice);
				priceTxt.setText(mspPrice);
				break;
			case CONN_ACTIVE_SUCCESS:
				Toast.makeText(IrOpenActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	/**
	 * TODO 确定开通
	 * @param view
	 */
	public void confirmOpen(View view) {
		activatronCode = codeEt.getText().toString();
		// A blank code gets a toast and no request; the thread below starts only for non-blank
		// input.
		if(StringUtils.isBlank(activatronCode)){
			Toast.makeText(this, "激活码不能为空!", Toast.LENGTH_SHORT).show();
		}else{
			new Thread() {
				@Override
				public void run() {
					try {
						SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
						HashMap<String, Object> params = new HashMap<String, Object>();
						String accessToken = sp.getString("ACCESS_TOKEN", "");
						String userId = sp.getString("USER_ID", "");
						// Sends the typed code with the stored userId and accessToken.
						params.put("activatronCode", activatronCode);
						params.put("userId", userId);
						params.put("accessToken", accessToken);
						String payUrl = "/restful/applicense/active-scan";
						HashMap<String, Object> resultMap = HttpUtils.post(payUrl, params, activity);
						if (isSuccessResponse(resultMap)) {
							// Only a successful reply gets a toast here; a rejected reply sends no
							// message.
							handler.sendEmptyMessage(CONN_ACTIVE_SUCCESS);
						} 
					} catch (Exception e) {
						// Exceptions from the post or parsing reach the base class handler as a
						// network error.
						baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					}
				}
			}.start();
		}
		
	}
	
	/**
	 * TODO 加载开通信小秘数据
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					// This path has no leading slash, unlike the other endpoints; HttpUtils.post
					// receives it as written.
					String payUrl = "restful/payment/open-ir";
					HashMap<String, Object> resultMap = HttpUtils.post(payUrl, params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValueJson = rootJson.getJSONObject("returnValue");
						// Both values are stored before the message is sent, so the handler never
						// formats a half-loaded pair.
						originalPrice 	= returnValueJson.optString("originalPrice", "");
						price			= returnValueJson.optString("price","");
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					} 
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
