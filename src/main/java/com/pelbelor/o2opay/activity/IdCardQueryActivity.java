/*
 * Collects a real name and ID card number, checks both are non-blank, and posts them with the
 * stored user id and access token on a background thread. On success the returned photo string and
 * comparison result are kept in fields. The handler then passes them to IdCardPhotoActivity.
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

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 身份证核发查询
 */
public class IdCardQueryActivity extends BaseActivity {

	private final static int HANDLER_QUERY_SUCCESS = 100;
	
	private EditText realNameEt,idCardEt;

	/**
	 * Written by the request thread before HANDLER_QUERY_SUCCESS is sent, and read by the handler
	 * when building the intent.
	 */
	private String realName,idCard,imgPhoto,compresult;
	
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_query_activity);
		initViews();
		preferences = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private void initViews() {
		realNameEt = (EditText) findViewById(R.id.et_realName);
		idCardEt = (EditText) findViewById(R.id.et_idCard);
	}
	
	public void toQuery(View view){
		
		// Checks run in order, so only the first blank field gets a toast and no request is sent.
		realName = realNameEt.getText().toString();
		idCard = idCardEt.getText().toString();
		
		if(StringUtils.isBlank(realName)){
			ToastUtils.showNormalToast(activity, "姓名不能为空!", false);
			
		} else if(StringUtils.isBlank(idCard)){
			ToastUtils.showNormalToast(activity, "身份证号不能为空!", false);
			
		} else{
			
			queryIdCard(); 
		}
    }
	
	private void queryIdCard(){
		
		// The progress indicator shown here is hidden by the handler below when the success
		// message arrives.
		showProgress();
		
		new Thread() {
			@Override
			public void run() {
				try {
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", ""); 
					String userId = sp.getString("USER_ID", "");  

					HashMap<String, Object> map = new HashMap<>();
					map.put("userId", userId);
					map.put("accessToken", accessToken);
					map.put("realName", realName);
					map.put("idCard", idCard);
					
					// 调用身份证查询接口
					String methodName = "/restful/identity/query_idcard";
					HashMap<String, Object> resultMap = HttpUtils.post(methodName, map, activity);

					// isSuccessResponse comes from BaseActivity; when it returns false, no message
					// is sent to this class's handler.
					if(isSuccessResponse(resultMap)){
						
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject dataJson = rootJson.getJSONObject("returnValue");
						
						imgPhoto = dataJson.optString("photo", "");	// 照片
						// Missing "photo" or "compresult" fields become empty strings, which
						// IdCardPhotoActivity treats as a mismatch.
						compresult = dataJson.optString("compresult","");
						
						handler.sendEmptyMessage(HANDLER_QUERY_SUCCESS);
					}

				} catch (Exception e) {
					// Any exception, including a missing "returnValue" object, is reported through
					// the base class handler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}

			};
		}.start();
	}
	
	Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		hideProgress();
    		switch(msg.what){
    		case HANDLER_QUERY_SUCCESS:
    			Intent intent = new Intent(activity,IdCardPhotoActivity.class);
    			// 将图片字符串传递至下个页面显示
    			intent.putExtra("imgStr",imgPhoto);
    			intent.putExtra("compresult",compresult);
    			startActivity(intent);
    			
    			break;
    		}
    	};
    };

}
