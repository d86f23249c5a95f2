/*
 * Lists banks that accept card applications and opens the application page for the one tapped.
 * onCreate reads the token and user id from shared preferences, and loadData posts them on a
 * worker thread to "restful/bank/applyBanks", building bankList from "returnValue.banks". The
 * handler then wraps bankList in a CreditInfoListAdapter on the main thread. The four toBankaN
 * handlers map a tapped view back to a bank and start OutsideWebActivity with its name and
 * applyUrl.
 */
package com.pelbelor.o2opay.activity.receive.creditrepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.OutsideWebActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.CreditInfoListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请信用卡
 */
public class CreditInfoActivity extends BaseActivity {
	
	private static final String TAG = "CreditInfoActivity";
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	
	private ListView list;

	private CreditInfoListAdapter bankAdapter;
	
	/**
	 * Each map has bankId, bankName, remarks, logo and applyUrl. It is filled on the worker thread
	 * and read by the handler and the toBanka methods.
	 */
	private ArrayList<HashMap<String, String>> bankList;

	/**
	 * Nothing in this class fills this list.
	 */
	ArrayList<String> titleList = new ArrayList<String>();

	private String accessToken;
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_info_activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		initViews();
		loadData();
	}
	
	private void initViews(){
		list = (ListView) findViewById(R.id.list);
	}
	
	public void toBanka1(View v){
		// The view's tag holds a row index, and each row covers four consecutive banks, so
		// toBanka1 to toBanka4 read entries pos*4 through pos*4+3. For a tag of 2, this method
		// opens index 8.
		int pos = (Integer)v.getTag();
		HashMap<String, String> bankMap = bankList.get(pos * 4);
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(this, OutsideWebActivity.class);
		// The title is the bank name with the application suffix added, and the url extra carries
		// applyUrl as the server sent it.
		intent.putExtra("title", bankMap.get("bankName")+"(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}
	
	public void toBanka2(View v){
		int pos = (Integer)v.getTag();
		// Second slot of the row: a tag of 2 gives index 9.
		HashMap<String, String> bankMap = bankList.get(pos * 4 + 1);
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(this, OutsideWebActivity.class);
		intent.putExtra("title", bankMap.get("bankName")+"(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}
	
	public void toBanka3(View v){
		int pos = (Integer)v.getTag();
		// Third slot of the row: a tag of 2 gives index 10.
		HashMap<String, String> bankMap = bankList.get(pos * 4 + 2);
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(this, OutsideWebActivity.class);
		intent.putExtra("title", bankMap.get("bankName")+"(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}
	
	public void toBanka4(View v){
		int pos = (Integer)v.getTag();
		// Fourth slot of the row: a tag of 2 gives index 11.
		HashMap<String, String> bankMap = bankList.get(pos * 4 + 3);
		String applyUrl = bankMap.get("applyUrl");
		Intent intent = new Intent(this, OutsideWebActivity.class);
		intent.putExtra("title", bankMap.get("bankName")+"(办卡)");
		intent.putExtra("url", applyUrl);
		startActivity(intent);
	}
	
	private void loadData(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/applyBanks", params, CreditInfoActivity.this);
					if(isSuccessResponse(resultMap)){
						JSONObject rootObj = (JSONObject) resultMap.get("json");
						JSONObject databaseObj = rootObj.getJSONObject("returnValue");
						JSONArray bankJSONArray = databaseObj.getJSONArray("banks");
						// A new empty list is assigned before the loop and filled in place, so the
						// field already points at it while entries are still being added.
						bankList = new ArrayList<HashMap<String,String>>();
						int bankLen = bankJSONArray.length();
						for(int i=0;i<bankLen;i++){
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("bankId", bankObj.optString("bankId"));
							map.put("bankName", bankObj.optString("bankName"));
							map.put("remarks", bankObj.optString("remarks"));
							// The logo path from the server is prefixed with HttpUtils.URL_WEB to
							// form the full address the adapter receives.
							map.put("logo", HttpUtils.URL_WEB + bankObj.optString("logo"));
							map.put("applyUrl", bankObj.optString("applyUrl"));
							bankList.add(map);
						}
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// Sends the same message as success, so the adapter is built from whatever
					// bankList holds at that point. That is null if the failure came before the
					// list was created, or only the banks parsed so far.
					handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
				}
			}
		}.start();
		
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs first, so every message ends the spinner started in loadData.
			hideProgress();
			switch (msg.what) {
				case CONN_SUCCESS:
					finish();
					break;
				case CONN_NET_ERROR:
					Toast.makeText(CreditInfoActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
					break;
				case CONN_DATA_ERROR:
					Toast.makeText(CreditInfoActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
					break;
				case CONN_LOAD_SUCCESS:
					// Each load message creates a new adapter over bankList and replaces any
					// earlier one on the list.
					bankAdapter = new CreditInfoListAdapter(CreditInfoActivity.this, bankList);
					list.setAdapter(bankAdapter);
					break;
				default:
					break;
			}
		}
		
	};
	
}
