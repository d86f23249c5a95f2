/*
 * Lists the user's cars. On creation a worker thread posts userId and accessToken to
 * /restful/car/carList, keeps the returnValue array in a field and messages handler, which binds
 * it to the ListView through MyCarListAdapter on the UI thread. Exceptions, including a missing or
 * non-array returnValue, go to baseHandler as a network error.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.MyCarListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCarActivity extends BaseActivity {

	private ListView list;
	/**
	 * Written by the worker thread before HTTP_CONN_SUCCESS is sent and read by handler
	 * afterwards.
	 */
	private JSONArray array;
	private static final int HTTP_CONN_SUCCESS = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycar_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);

	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sharedPreferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = sharedPreferences.getString(
							"ACCESS_TOKEN", "");
					String userId = sharedPreferences.getString("USER_ID", "");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("userId", userId);
					map.put("accessToken", accessToken);
					HashMap<String, Object> returnMap = HttpUtils.post(
							"/restful/car/carList", map, activity);
					if (isSuccessResponse(returnMap)) {
						JSONObject responseJsonObject = (JSONObject) returnMap
								.get("json");
						array = responseJsonObject.getJSONArray("returnValue");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}

			;
		}.start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				// A new adapter is set on each successful load; an empty array gives an empty
				// list.
				list.setAdapter(new MyCarListAdapter(array,activity));
				break;
			}
		}

	};

}
