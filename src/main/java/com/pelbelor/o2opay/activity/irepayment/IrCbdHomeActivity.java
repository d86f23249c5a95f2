/*
 * Home screen for the repayment feature with two entry buttons. Each button ignores fast double
 * taps and opens its plan list only when the stored authStatus is "10"; otherwise a toast asks for
 * identity verification. toLoadData posts to the home-page endpoint on a worker thread, stores
 * irStatus from returnValue and sends a success message whose handler only hides the progress
 * dialog.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 提前还信用卡首页接口
 */
public class IrCbdHomeActivity extends BaseActivity {

	/** 请求成功 */
	private static final int HTTP_CONN_SUCCESS = 1;
	/**
	 * Written by the background thread in toLoadData; nothing in this class reads it.
	 */
	private String irStatus;
	
	
	/**
	 * Runs on the main thread; every message hides the progress dialog, and the success case does
	 * nothing more.
	 */
	Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
            case HTTP_CONN_SUCCESS:
            	
            	break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 指定布局
        setContentView(R.layout.ir_cbd_home_activity);
        
        // 初始化控件
        initViews();
    }
    
    /**
     * 初始化控件
     */
    private void initViews() {
    	
    }
    
    /**
     * Public with a single View argument so a layout can bind it as a click handler. A missing
     * authStatus reads as an empty string and gets the toast.
     */
    public void toIr1(View view) {
    	if(!CommonUtils.isFastDoubleClick()) {
        	String authStatus = PreferenceManager.getDefaultSharedPreferences(this).getString("authStatus", "");
            if("10".equals(authStatus)) {
            	Intent intent = new Intent(activity, IrPlanListActivity.class);
                activity.startActivity(intent);
            } else {
            	Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
            }
    	}
    }
    
    /**
     * Same checks as toIr1, leading to the credit card plan list instead.
     */
    public void toIr2(View view) {
    	if(!CommonUtils.isFastDoubleClick()) {
    		String authStatus = PreferenceManager.getDefaultSharedPreferences(this).getString("authStatus", "");
            if("10".equals(authStatus)) {
            	Intent intent = new Intent(activity, IrBcPlanListActivity.class);
                activity.startActivity(intent);
            } else {
            	Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
            }
    	}
    }
    
    private void toLoadData() {
        // Must be called on the main thread, since it shows the progress dialog before starting
        // the worker.
        showProgress();
        new Thread() {

            @Override
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    
                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/repayplan/homePage", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        // returnValue must be a JSON object; if it is missing, getJSONObject
                        // throws and the catch below handles it.
                        JSONObject returnValueJson = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");
                        irStatus = returnValueJson.optString("irStatus");
                        
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }
                } catch (Exception e) {
                	// Every exception is reported as a network error through the base handler, and
                	// this class's handler gets no message in that case.
                	baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }
}
