/*
 * Screen for opening a car-owner membership. A WebView shows a page requested with the user's id
 * and access token. A radio group picks the payment way: "1" for Alipay, "2" for quick pay.
 * toCommon dispatches on that choice. Alipay posts to openvip-alipay, opens WebActivity on the
 * returned payUrl, then finishes this screen through the handler. Quick pay builds a URL carrying
 * the credentials and opens JdPayWebActivity.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.checkbox.PayRadioGroup;
import com.pelbelor.o2opay.checkbox.PayRadioPurified;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 车主会员开通界面
 */
public class OwnerVipActivity extends BaseActivity {
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100; // 加载数据成功
	private static final int HANDLER_COMMIT_SUCCESS = 101; // 提交成功
	/**
	 * Starts as the bare page address; initViews appends the query string before loading it.
	 */
	private String url;
	
	private WebView webview;
	PayRadioPurified aliPayRadio;
	PayRadioPurified kjPayRadio;
	
	/**
	 * Set to "1" in initViews and changed only by the radio listener; toCommon reads it.
	 */
	private String payType;//1为支付宝，2为快捷

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_COMMIT_SUCCESS:
					// Runs after WebActivity has been started, so leaving the payment page does
					// not return to this screen.
					finish();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owner_vip_activity);
		url = HttpUtils.URL_WEB_SSL + "restful/user/owner-vip";
		Intent intent = getIntent();
		initViews();
	}

	private void initViews() {
		webview = (WebView) this.findViewById(R.id.wv_owner);
		webview.setWebViewClient(new WebViewClient() {
			// Returning true tells the WebView the link was handled, so taps inside the page do
			// not navigate.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 拦截页面内的跳转
				return true;
			}
		});

		// 获取用户信息
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		String accessToken = preferences.getString("ACCESS_TOKEN", "");
		String userId = preferences.getString("USER_ID", "");
		WebSettings webSet = webview.getSettings();
		webSet.setJavaScriptEnabled(true);

		// Example: user 7 with token abc gives ...owner-vip?userId=7&accessToken=abc.
		url += "?userId=" + userId + "&accessToken=" + accessToken;
		webview.loadUrl(url);
		
		PayRadioGroup radGroup = (PayRadioGroup)findViewById(R.id.genderGroup);
        aliPayRadio = (PayRadioPurified)findViewById(R.id.pay_ali);
        kjPayRadio = (PayRadioPurified)findViewById(R.id.pay_kj);
        
        radGroup.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(PayRadioGroup group, int checkedId) {
				int childCount = group.getChildCount();
				
				int childId = group.getCheckedRadioButtonId();
				// An id matching neither radio leaves payType as it was.
				if(aliPayRadio.getId() == checkedId) {
					payType = "1";
				} else if(kjPayRadio.getId() == checkedId) {
					payType = "2";
				} 
				
				PayRadioPurified current = (PayRadioPurified) findViewById(childId);
				
				// Every child is cast to PayRadioPurified, so the group may hold only that type.
				// Each child updates its image for the checked id.
				for(int i = 0; i < childCount; i++){
					PayRadioPurified buttonPurified = (PayRadioPurified)group.getChildAt(i);
					buttonPurified.setChangeImg(checkedId);
				}
			}
		});
        //默认为支付宝支付
        payType = "1";
        // payType is assigned directly above, so it holds "1" whatever the checked-change listener
        // does.
        aliPayRadio.setChecked(true);
        
	}
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/violOrder/voInfo", params,
							activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	public void toCommon(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
            // A payType other than "1" or "2" makes the button do nothing.
            if("1".equals(payType))
            {
            	alipayCommit();
            }else if("2".equals(payType))
            {
            	toKJ();
            }
		}
	}
	
	private void alipayCommit() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", preferences.getString("USER_ID", ""));
					params.put("accessToken", preferences.getString("ACCESS_TOKEN", ""));

					HashMap<String, Object> resultMap = HttpUtils.post("restful/owner/openvip-alipay",
							params, activity);

					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						// Falls back to "" when payUrl is absent, and that value is still passed
						// to WebActivity.
						String url = returnValue.optString("payUrl","");
						Intent intent = new Intent(OwnerVipActivity.this,WebActivity.class);
						intent.putExtra("title", "支付宝支付");
						intent.putExtra("url", url);
						startActivity(intent);
						handler.sendEmptyMessage(HANDLER_COMMIT_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	//京东快捷支付
		public synchronized void toKJ(){
			// Opens the page only when the repeat-tap check passes and the base class's isActive
			// flag is true.
			if(!CommonUtils.isFastDoubleClick()&&isActive){

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
				 String accessToken = preferences.getString("ACCESS_TOKEN", "");
			     String userId = preferences.getString("USER_ID", "");
			     // The credentials are sent as query parameters in the URL handed to
			     // JdPayWebActivity.
			     String URL = HttpUtils.URL_WEB_SSL + "restful/owner/openvip-upay?userId="
					+ userId + "&accessToken=" + accessToken;
			     
			     Intent intent = new Intent(this, JdPayWebActivity.class);
			     intent.putExtra("url", URL );
					startActivity(intent);
				}
		}
	
	
}
