/*
 * Lists the user's cars and opens the violations screen for a tapped car. onCreate wires the click
 * listener and starts a background post of the stored credentials to the car list endpoint. The
 * returned array is kept in the array field, and a message to the main-thread handler sets an
 * adapter over it. A click reads the "id" of the entry at the tapped position and passes it on as
 * "carId".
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
import com.pelbelor.o2opay.adapter.MyCarListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViolQueryActivity extends BaseActivity {

	private static final int HTTP_CONN_SUCCESS = 1;

	private ListView list;
	/**
	 * Replaced by each successful load and read by both the adapter and the click listener, so a
	 * tapped position indexes the same array the adapter shows.
	 */
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viol_query_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				try {
					// optString yields "" when the entry has no "id" key, and that empty value is
					// still passed on.
					String carId = array.getJSONObject(position).optString("id");
					Intent intent = new Intent(ViolQueryActivity.this,
							MyViolationActivity.class);
					intent.putExtra("carId", carId);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("/restful/car/carList",
							params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						array = json.getJSONArray("returnValue");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, including a response without a returnValue array, is reported
					// through baseHandler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				list.setAdapter(new MyCarListAdapter(array, activity));
				break;
			}
		}
	};
}
