/*
 * Loads the user's QR code and shows it. onCreate shows progress and posts the stored user id and
 * access token to "restful/quickPass/qrCode" on a background thread. The thread stores the Base64
 * text from "returnValue.myQRCode" and sends CONN_LOAD_DATA_SUCCESS. The main-thread handler
 * decodes that text into a Bitmap and sets it on the ImageView. toWithDraw opens
 * ProfitPackageActivity.
 */
package com.pelbelor.o2opay.activity.quick;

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

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.ProfitPackageActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 云闪付
 */
public class QuickQrCodeActivity extends BaseActivity {
	
	private static final int CONN_LOAD_DATA_SUCCESS = 1;
    
	private ImageView myQRCodeImg;
	/**
	 * Base64 image text written by the load thread before the success message, then decoded by the
	 * handler.
	 */
	private String myQRCode;
	
    Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				// Stays null when Base64 or bitmap decoding fails, because the exception is caught
				// and the image is still set.
				Bitmap bitmap = null;
				try {
					// Base64.decode throws IllegalArgumentException on malformed input, and
					// decodeByteArray returns null for bytes it cannot read as an image.
					byte[] bitmapArry = Base64.decode(myQRCode, Base64.DEFAULT);
					bitmap = BitmapFactory.decodeByteArray(bitmapArry, 0, bitmapArry.length);
					//base中转码为字节数组，再由字节数组转码为bitmap并显示
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Passing null clears the ImageView, so a bad code leaves the image blank rather
				// than crashing.
				myQRCodeImg.setImageBitmap(bitmap);
				break;
	
			default:
				break;
			}

		}

	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_qr_code_activity);

        // 获取界面元素
        initViews();
        
        toLoadData();
    }
    
    /**
     * 初始化各项视图组件
     */
    private void initViews() {
    	// Must run before the load thread can finish, since the handler writes into this view.
    	myQRCodeImg = (ImageView) findViewById(R.id.img_myQRCode);
    	
    }
    /**
     * 提现
     */
    public void toWithDraw(View view) {
		// Drops rapid repeat taps so only one ProfitPackageActivity is started.
		if(!CommonUtils.isFastDoubleClick()){ 
			Intent intent = new Intent(activity, ProfitPackageActivity.class);
            activity.startActivity(intent);
		}
	}
    
    private void toLoadData() {
		// The handler hides this indicator when the success message arrives.
		showProgress();
		new Thread() {
			public void run() {
				try {
					// 提交数据请求,获取匹配结果对象
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN", "");
					String userId = sharedPrefs.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					HashMap<String, Object> resultMap = HttpUtils.post("restful/quickPass/qrCode", params, activity);
					if (isSuccessResponse(resultMap)) {
						
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// 解析出返回对象
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						// Defaults to an empty string when the key is missing, so the handler
						// always gets a non-null string to decode.
						myQRCode = returnValue.optString("myQRCode","");
						
					    // Sent only after myQRCode is assigned, so the handler decodes this
					    // response's value.
					    handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();

    }

}
