/*
 * Lists banks fetched from the server and opens BankHotlineActivity with the tapped bank's bankId.
 * toLoadData posts to the bank list endpoint on a worker thread, stores returnValue in array and
 * posts HTTP_CONN_SUCCESS, and handler then builds a ContactBankListAdapter over array on the main
 * thread. The click listener reads array at the tapped position, so list rows and array entries
 * must keep the same order.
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

public class ContactBankActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS = 1;

	private ListView list;
	/**
	 * Written on the worker thread before HTTP_CONN_SUCCESS is posted, then read on the main
	 * thread by the adapter and the click listener.
	 */
	private JSONArray array;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_bank_activity);
		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The row position indexes array directly; a missing or non-object entry
					// throws JSONException, which is caught and printed.
					String bankId = array.getJSONObject(position).optString(
							"bankId");
					Intent intent = new Intent(activity,
							BankHotlineActivity.class);
					intent.putExtra("bankId", bankId);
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
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN",
							"");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"/restful/bank/banks", params, activity);
					// Only a success posts HTTP_CONN_SUCCESS; an exception goes to baseHandler as
					// a network error.
					if (isSuccessResponse(resultMap)) {
						array = ((JSONObject) resultMap.get("json"))
								.getJSONArray("returnValue");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// hideProgress runs for every message before the switch.
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				list.setAdapter(new ContactBankListAdapter(array, activity));
				break;
			}
		}
	};

}
