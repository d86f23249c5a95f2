/*
 * Takes payment on one of two panels, WeChat (lyout1, tag 101) or Alipay (lyout2, tag 102), with
 * categoryClick switching between them. Each panel can start CaptureActivity with its amount, its
 * remark and a type of 1 or 2, or it can request a payee QR code from the server. The QR request
 * runs on a background thread that posts the amount and remark together with the stored token and
 * user id. That thread saves the returned skQRCode in a field and sends HANDLER_SMFK_CONN_SUCCESS,
 * and handler then opens SKQRCodeActivity with that string. Exceptions are sent to baseHandler as
 * HANDLER_RESPONSE_NET_ERROR.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 扫码付款
 */
public class SmsKActivity extends BaseActivity {

	//大标题
	private TextView mTitle;
	//金额
	private EditText moneyEt1;
	/**
	 * Fields ending in 1 belong to the WeChat panel, and fields ending in 2 belong to the Alipay
	 * panel.
	 */
	private EditText moneyEt2;
	private TextView remark1;
	private TextView remark2;
	private LinearLayout lyout1;
	private LinearLayout lyout2;
	//左侧标题
	private TextView preTitleTxt;
	private View preLineView;
	//收款二维码
	private String skQRCode;
	private static final int HANDLER_DXFK_CONN_SUCCESS = 101;
	private static final int HANDLER_DZDF_CONN_SUCCESS = 102;
	//收款二维码已获取
	private static final int HANDLER_SMFK_CONN_SUCCESS = 100;
	//支付url
	private String payURL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsk_activity);
		initViews();
	}

	private void initViews() {
		mTitle = (TextView) this.findViewById(R.id.txt_m_title);
		preTitleTxt = (TextView) this.findViewById(R.id.txt_c_title);
		preLineView = this.findViewById(R.id.view_c_line);
		lyout1 = (LinearLayout) this.findViewById(R.id.lyout_1);
		lyout2 = (LinearLayout) this.findViewById(R.id.lyout_2);
		moneyEt1 = (EditText) this.findViewById(R.id.txt_skje_1);
		moneyEt2 = (EditText) this.findViewById(R.id.txt_skje_2);
		remark1 = (EditText) this.findViewById(R.id.et_remark_1);
		remark2 = (EditText) this.findViewById(R.id.et_remark_2);
	}

	/**
	 * 左侧目录切换
	 */
	public void categoryClick(View view){
		// The clicked view must be a RelativeLayout with the title text as its first child and the
		// underline as its second. Fast repeat clicks are ignored.
		if(!CommonUtils.isFastDoubleClick()){
            RelativeLayout relaLyout = (RelativeLayout) view;
            TextView titleTxt = (TextView) relaLyout.getChildAt(0);
            View lineView = relaLyout.getChildAt(1);
            titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
            lineView.setVisibility(View.VISIBLE);
            //上一个标题//line
            if (preTitleTxt != titleTxt) {
                // The previous tab is reset only when it differs from the clicked one, so a
                // repeated click keeps its highlight.
                preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
                preLineView.setVisibility(View.GONE);
            }
            //tag
            String tag = String.valueOf(view.getTag());
            if("101".equals(tag)){
                // After a match exactly one panel is visible, and the main title names that panel.
                lyout1.setVisibility(View.VISIBLE);
                lyout2.setVisibility(View.GONE);
                mTitle.setText("微信");
            }else if("102".equals(tag)){
                lyout1.setVisibility(View.GONE);
                lyout2.setVisibility(View.VISIBLE);
                mTitle.setText("支付宝");
            }
            //重新赋值
            this.preTitleTxt = titleTxt;
            this.preLineView = lineView;
		}
	}

    //Handler
    Handler handler = new Handler() {
        // Runs on the main thread and reads skQRCode only after a request thread has written it
        // and sent the message. An empty code still opens SKQRCodeActivity, which then shows no
        // image.
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                //收款二维码
                case HANDLER_SMFK_CONN_SUCCESS:
                    Intent intent = new Intent(activity, SKQRCodeActivity.class);
                    intent.putExtra("imgStr", skQRCode);
                    startActivity(intent);
                    break;
            }
        }
    };

	public void toAlipay(View v){
		// The Alipay counterpart of toWxpay: it reads the second panel's amount and remark and
		// sends type 2.
		if(!CommonUtils.isFastDoubleClick()){
        	String money2 = moneyEt2.getText().toString();
			if(StringUtils.isBlank(money2)){
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			}else{
				String remark = remark2.getText().toString();

				Intent intent = new Intent(this,CaptureActivity.class);
				intent.putExtra("amount",money2);
				intent.putExtra("type",2);
				intent.putExtra("remarks",remark);
				intent.putExtra("mapLng","");
				intent.putExtra("mapLat","");
				startActivity(intent);
			}
		}
	}

	public void toWxpay(View v){
		// Sends type 1 with the first panel's fields. A blank amount only shows a toast and
		// launches nothing.
		if(!CommonUtils.isFastDoubleClick()){
        	String money1 = moneyEt1.getText().toString();
			if(StringUtils.isBlank(money1)){
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			}else{
				String remark = remark1.getText().toString();

				Intent intent = new Intent(this,CaptureActivity.class);
				intent.putExtra("amount",money1);
				intent.putExtra("type",1);
				intent.putExtra("remarks",remark);
				intent.putExtra("mapLng","");
				intent.putExtra("mapLat","");
				startActivity(intent);
			}
		}
	}
	
	/**
	 * 微信收款二维码
	 */
	public void toWxQrcode(View v){
		// The amount is checked on the main thread before progress is shown. The thread then reads
		// the fields again, so the posted values are whatever the fields hold when it runs.
		if(!CommonUtils.isFastDoubleClick()){
        	String money1 = moneyEt1.getText().toString();
			if(StringUtils.isBlank(money1)){
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			}else{
				String remark = remark1.getText().toString();
				showProgress();
	        	new Thread(){
	        		public void run() {
	        			try{
	        				String money1 = moneyEt1.getText().toString();
	        				String remark = remark1.getText().toString();
	        				// The token and user id are read from default shared preferences on
	        				// every request and are empty when absent.
	        				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	        				String accessToken = preferences.getString("ACCESS_TOKEN", "");
	        				String userId = preferences.getString("USER_ID", "");
	        				HashMap<String,Object> params = new HashMap<String,Object>();
	        				params.put("userId", userId);
	        				params.put("accessToken", accessToken);
	        				params.put("amount", money1);
	        				params.put("remarks", remark);
	        				// Posts to the WeChat endpoint. The Alipay version differs only in the
	        				// path and in reading the second panel's fields.
	        				HashMap<String,Object> resultMap = HttpUtils.post("restful/wxf2f/wx-native", params,activity);
	        				if(isSuccessResponse(resultMap)){
	        					JSONObject rootJson = (JSONObject) resultMap.get("json");
								// getJSONObject throws when returnValue is missing or is not an
								// object, and that lands in the catch below. optString turns a
								// missing skQRCode into an empty string.
								JSONObject returnValue = rootJson.getJSONObject("returnValue");
								
	        					skQRCode = returnValue.optString("skQRCode", "");
	        					// The handler starts the next activity because it runs on the main
	        					// thread, not this worker thread.
	        					handler.sendEmptyMessage(HANDLER_SMFK_CONN_SUCCESS);
	        				}
	        			}catch(Exception e){
	        				// Every exception, including JSON parsing errors, is reported as a
	        				// network error through baseHandler.
	        				baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
	        			}
	        		};
	        	}.start();
			}
		}	
	}
	
	/**
	 * 支付宝收款二维码
	 */
	public void toAliQrcode(View v){
		// Follows the same flow as toWxQrcode for the Alipay panel, using moneyEt2, remark2 and
		// the ali-native endpoint.
		if(!CommonUtils.isFastDoubleClick()){
        	String money1 = moneyEt2.getText().toString();
			if(StringUtils.isBlank(money1)){
				ToastUtils.showNormalToast(activity, "金额不能为空!", false);
			}else{
				showProgress();
	        	new Thread(){
	        		public void run() {
	        			try{
	        				String money1 = moneyEt2.getText().toString();
	        				String remark = remark2.getText().toString();
	        				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	        				String accessToken = preferences.getString("ACCESS_TOKEN", "");
	        				String userId = preferences.getString("USER_ID", "");
	        				HashMap<String,Object> params = new HashMap<String,Object>();
	        				params.put("userId", userId);
	        				params.put("accessToken", accessToken);
	        				params.put("amount", money1);
	        				params.put("remarks", remark);
	        				HashMap<String,Object> resultMap = HttpUtils.post("restful/alif2f/ali-native", params,activity);
	        				if(isSuccessResponse(resultMap)){
	        					JSONObject rootJson = (JSONObject) resultMap.get("json");
								JSONObject returnValue = rootJson.getJSONObject("returnValue");
								
	        					// Writes the same skQRCode field as the WeChat request. The
	        					// handler therefore shows whatever value the field holds when it
	        					// processes the message.
	        					skQRCode = returnValue.optString("skQRCode", "");
	        					handler.sendEmptyMessage(HANDLER_SMFK_CONN_SUCCESS);
	        				}
	        			}catch(Exception e){
	        				baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
	        			}
	        		};
	        	}.start();
			}
		}	
	}
}
