/*
 * Shows a repayment plan preview that arrives as a JSON string in the intent and is parsed
 * locally, with no request, into fee text, a fee description and one row per plan item. The intent
 * also supplies the card id, province and city. toConfirm sends these back to the confirm-plan
 * endpoint on a worker thread, together with the plan items, totals and fee taken from that JSON.
 * The handler hides the progress dialog for every message, and on success it shows a toast and
 * closes this screen. toMakePlan opens the plan-making screen again for the same card.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.IrPlanPreListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡计划确认页面
 */
public class IrBcPlanPreActivity extends BaseActivity {

	private static final String TAG = "IrBcPlanPreActivity";
	private String accessToken;

	private String userId;

	private ListView list;

	private ArrayList<HashMap<String, String>> planList;
	
	private IrPlanPreListAdapter irPlanPreListAdapter;

	/** 请求成功 */
	private static final int CONN_SUCCESS = 1;

	/** 网络连接异常 */
	private static final int CONN_NET_ERROR = 2;

	/** 获取数据失败 */
	private static final int CONN_DATA_ERROR = 3;

	/** 删除信用卡成功 */
	private static final int CONN_DEL_SUCCESS = 4;
	
	private static final int UPDATE_SMS_SECONDS = 6;
	
	/**
	 * Server error code for this case; a matching errorCode is forwarded to the handler as message
	 * 9, which has no case there, so it only hides the progress dialog.
	 */
	private static final int NSF_ERROR = 9;
	
	Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        // Every message hides the progress dialog before the switch, so codes without a case
	        // still end the wait.
	        hideProgress();
	        switch (msg.what) {
	        case CONN_SUCCESS:
	        	ToastUtils.showNormalToast(activity, "计划生成成功!", false);
	        	// Closing returns to whichever screen started this one.
	        	finish();
	            break;
	        case CONN_NET_ERROR:
	            Toast.makeText(IrBcPlanPreActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_DATA_ERROR:
	            Toast.makeText(IrBcPlanPreActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_DEL_SUCCESS:
	        	loadData();
	    		break;
	        }
	    }
	};
	
	private SharedPreferences preferences;
	
    /**
     * Intent extras read in onCreate; a missing extra leaves its field null.
     */
    private String planStr, bankCardId, province, city;
    /**
     * Taken from planStr in loadData and sent unchanged by toConfirm; they stay null if parsing
     * fails before they are set.
     */
    private String planItems, totalAmount, dailyAmount, fee;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 指定布局
        setContentView(R.layout.ir_planpre_activity);
        
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Read in onCreate so they are set by the time the confirm button can be tapped.
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        
        Intent intent = getIntent();
        planStr = intent.getStringExtra("planStr");
        bankCardId = intent.getStringExtra("bankCardId");
        province = intent.getStringExtra("province");
        city = intent.getStringExtra("city");

        // 初始化控件
        initViews();
        
        loadData();
    }
    
    private TextView feeTxt, feeDescTxt;
    
    private void initViews() {
    	list = (ListView) findViewById(R.id.list);
    	feeTxt = (TextView) findViewById(R.id.txt_fee);
    	feeDescTxt = (TextView) findViewById(R.id.txt_feedesc);
    }

    /*-------------------------------- 数据加载 --------------------------------*/

    private void loadData() {
        try {
        	// A malformed planStr throws JSONException, which is only printed, leaving the list
        	// without an adapter.
        	JSONObject jsonObject = new JSONObject(planStr);
        	String feeStr = jsonObject.optString("feeStr");
        	String feeDesc = jsonObject.optString("feeDesc");
        	// The fee text is set before planList is read, so a missing planList still shows the
        	// fee but leaves planItems and the amounts null.
        	feeTxt.setText(feeStr);
        	feeDescTxt.setText(feeDesc);
        	
        	JSONArray jsonArray = jsonObject.getJSONArray("planList");
        	// The same array is read twice: as a JSONArray for display and, through getString, as
        	// its JSON text, which is what the confirm request sends.
        	planItems = jsonObject.getString("planList");
        	// optString yields an empty string when a key is absent, so these are never null once
        	// this point is reached.
        	totalAmount = jsonObject.optString("totalAmount");
        	dailyAmount = jsonObject.optString("dailyAmount");
        	fee = jsonObject.optString("fee");
        	
            planList = new ArrayList<HashMap<String, String>>();

            int bankLen = jsonArray.length();
            for (int i = 0; i < bankLen; i++) {
            	JSONObject bankObj = jsonArray.getJSONObject(i);

                HashMap<String, String> map = new HashMap<String, String>();
                // These keys match the ones the bill list builds for the same adapter class.
                map.put("rType", bankObj.optString("rType"));
                map.put("statusName", bankObj.optString("statusName"));
                map.put("amount", bankObj.optString("amount"));
                map.put("dateTime", bankObj.optString("dateTime"));
                planList.add(map);
            }
            
            irPlanPreListAdapter = new IrPlanPreListAdapter(this, planList);
        	list.setAdapter(irPlanPreListAdapter);
        } catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    /*---------------------------------- 继续还款 ----------------------------------*/
    
    public void toMakePlan(View view) {
    	// This screen stays on the back stack beneath the plan-making screen.
    	Intent intent = new Intent(this, MakeBcPlanActivity.class);
    	intent.putExtra("bankCardId", bankCardId);
		startActivity(intent);
    }
    
    /*---------------------------------- 确认计划 ----------------------------------*/
    
    public void toConfirm(View view) {
    	// Shown on the main thread; hidden by this handler, or by the base handler when the
    	// response is a failure.
    	showProgress();
        new Thread() {

            @Override
            public void run() {
                try {
                	HashMap<String, Object> params = new HashMap<String, Object>();
                	
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    
                    params.put("planItems", planItems);
                    params.put("totalAmount", totalAmount);
                    params.put("dailyAmount", dailyAmount);
                    params.put("fee", fee);
                    
                    params.put("bankCardId", bankCardId);
                    params.put("province", province);
                    params.put("city", city);
                    
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/cbdrepayplan/confirmPlan", params, IrBcPlanPreActivity.this);
                    // The JSON is read before the success check because the error code is needed
                    // on failure. isSuccessResponse has the base handler hide the progress dialog
                    // and show the server's reason for any failure.
                    JSONObject json = (JSONObject) resultMap.get("json");
                    if (isSuccessResponse(resultMap)) {
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    } else {
                    	// A missing errorCode defaults to 0, which never equals 9, so no message
                    	// is sent; the reason shown by the base handler is then the only feedback.
                    	int errorCode = JSONObjectUtils.optInt(json, "errorCode", 0);
                    	if (errorCode == NSF_ERROR) {
                    		handler.sendEmptyMessage(NSF_ERROR);
                    	}
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Any exception during the request or while reading the result shows the
                    // generic data-error toast.
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            }
        }.start();
    }
}
