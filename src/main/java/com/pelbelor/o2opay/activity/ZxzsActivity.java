/*
 * Lists articles from the credit-assistant endpoint and opens a tapped article's link in a web
 * page. The background load posts the stored credentials and turns the returnValue array into maps
 * holding id, title and link. It replaces datList with these maps and sends a message to the
 * main-thread handler, which sets a new adapter over the list. A click indexes datList directly
 * and passes the title and link as extras.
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
import com.pelbelor.o2opay.adapter.ZxzsAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZxzsActivity extends BaseActivity {
	

	private static final int CONN_LOAD_DATA_SUCCESS = 1;
	
	private ListView listView;
	
	/**
	 * Replaced rather than filled by each load, so the adapter and the clicks use the list from
	 * the last successful load; it is empty until then.
	 */
	private ArrayList<HashMap<String, String>> datList = new ArrayList<HashMap<String,String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxzs_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				// The index is used without an offset because no header view is added to this list
				// here.
				HashMap<String, String> itemMap = datList.get(index);
				Intent intent = new Intent(activity,OutsideWebActivity.class);
				intent.putExtra("title", itemMap.get("articleTitle"));
				intent.putExtra("url", itemMap.get("linkUrl"));
				startActivity(intent);
			}
		});
	}
	
	private void toLoadData(){
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);

					HashMap<String, Object> resultMap = HttpUtils.post("restful/cms/credit-assistant", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONArray dataArr = json.getJSONArray("returnValue");
						// The new list is built on the load thread and read on the main thread
						// only after the success message is sent.
						datList = new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject itemObj = dataArr.getJSONObject(i);
							HashMap<String, String> itemMap = new HashMap<String, String>();
							itemMap.put("articleId", itemObj.optString("articleId",""));
							itemMap.put("articleTitle", itemObj.optString("articleTitle",""));
							itemMap.put("linkUrl", itemObj.optString("linkUrl",""));
							datList.add(itemMap);
						}
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, including a response without a returnValue array, is reported
					// through baseHandler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Progress is hidden for every message code, including ones that fall through to
			// default.
			hideProgress();
			switch (msg.what) {
				case CONN_LOAD_DATA_SUCCESS:
					listView.setAdapter(new ZxzsAdapter(activity, datList));
					break;
			
				default:
					break;
			}
		};
	};

}
