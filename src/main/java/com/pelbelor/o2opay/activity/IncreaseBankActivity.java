/*
 * Loads the bank list once on creation by posting the stored user id and access token on a
 * background thread. The returned JSON array is kept in a field, shown through
 * ContactBankListAdapter, and read again on item click to open CreditnIcreaseActivity with the
 * chosen bankId.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.ContactBankListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 增信银行选择
 */
public class IncreaseBankActivity extends BaseActivity {

	private final static int HTTP_CONN_SUCCESS = 1;

	private ListView list;
	
	/**
	 * Set by the request thread and read both by the handler and by the item click listener; it
	 * stays null until a load succeeds.
	 */
	private JSONArray array;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.increase_bank_activity);
		initViews();
		toLoadData();
	}
	
	private void initViews(){
		
		list = (ListView) findViewById(R.id.list);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// The click position indexes the array directly, so each row must match the
					// array element with the same index.
					JSONObject object = array.getJSONObject(position);
					// A missing bankId yields an empty string, which is still passed on.
					String bankId = object.optString("bankId");
					Intent intent = new Intent(activity,CreditnIcreaseActivity.class);
					intent.putExtra("bankId", bankId);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
	
    /**
     * Called only from onCreate, so the list is fetched once per activity instance.
     */
    private void toLoadData(){

		showProgress();
		
    	new Thread(){
    		public void run() {
        		try {
        			
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", ""); 
					String userId = sp.getString("USER_ID", "");  

        			HashMap<String, Object> map = new HashMap<>();
        			map.put("userId", userId);
        			map.put("accessToken", accessToken);

        			String methodName = "/restful/bank/banks";
        			HashMap<String, Object> resultMap = HttpUtils.post(methodName, map, activity);

        			// isSuccessResponse comes from BaseActivity; only a true result stores the
        			// array and notifies this handler.
        			if(isSuccessResponse(resultMap)){

        				JSONObject rootJson = (JSONObject) resultMap.get("json");
        				array = rootJson.getJSONArray("returnValue");

        				handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
        			} 

        		} catch (Exception e) {
        			// Any exception, such as "returnValue" not being an array, is reported as a
        			// network error through the base class handler.
        			baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
        		} 

        	};
    	}.start();

    }
    
   Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		// Hides the progress shown in toLoadData before the adapter is built from the stored
    		// array.
    		hideProgress();
    		switch(msg.what){
    		case HTTP_CONN_SUCCESS:
    			list.setAdapter(new ContactBankListAdapter(array, activity));
    			break;
    		}
    	};
    };

}
