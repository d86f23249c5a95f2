/*
 * Shows the user's payment-receiving QR code, which the server returns as a Base64 image, and
 * opens a further screen when the saved store status allows it. onCreate binds the image view,
 * then toLoadData starts a background thread that posts the saved user id and access token. On
 * success the thread stores the encoded image in skQRCode and signals the handler, which decodes
 * and shows it on the main thread. An exception in the thread sends the base class's network-error
 * message instead.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/** 我的收钱码
 */
public class PosQRCodeActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;	
	private ImageView myQRCodeImg;
	private String skQRCode;
	/**
	 * Runs on the main thread. It hides the progress indicator for any message it gets, and
	 * decodes the image only for CONN_LOAD_DATA_SUCCESS.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:				
				Bitmap bitmap = null;
				try {
					//使用base64解码
					byte[] bytes = Base64.decode(skQRCode, Base64.DEFAULT);		
					bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If the Base64 or bitmap decoding fails, bitmap stays null and the image is cleared
				// rather than left showing an older code.
				myQRCodeImg.setImageBitmap(bitmap);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pos_qrcode_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
        myQRCodeImg = (ImageView) findViewById(R.id.img_myQRCode);
	}
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					// Missing preference keys fall back to empty strings, so the request is still
					// sent, with blank credentials.
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");	
					String userId = sp.getString("USER_ID", "");	
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);					
					params.put("accessToken", accessToken);				
					HashMap<String, Object> result = HttpUtils.post("restful/payment/posQRCode", params, activity);
					// For a response that is not a success, nothing is sent to this handler, so
					// the image view is left as it was.
					if (isSuccessResponse(result)) {
						JSONObject json = (JSONObject) result.get("json");
						JSONObject underJson = json.getJSONObject("returnValue");			
						// The value is stored before the message is sent, so the handler decodes
						// this response's image.
						skQRCode = underJson.optString("skQRCode","");
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {					
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Opens SmqsKActivity only when the saved storeStatus is exactly "10". Any other value,
	 * including a missing key read as "", shows a toast asking the user to register a store first.
	 */
	public void toSmq(View v) {
		// A tap that CommonUtils.isFastDoubleClick treats as a repeat is dropped, so the next
		// screen is not opened twice.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
	    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		String storeStatus = sp.getString("storeStatus", "");
		if("10".equals(storeStatus))
		{
		Intent intent = new Intent(activity,SmqsKActivity.class);
		startActivity(intent);
		}else{
			Toast.makeText(this, "未店铺入驻,请先店铺入驻!",Toast.LENGTH_SHORT).show();
		}
	}

}
