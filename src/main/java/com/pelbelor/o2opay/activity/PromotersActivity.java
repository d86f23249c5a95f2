/*
 * Shows the agent screen from its layout. initViews binds nothing, and the only action, toTemp,
 * shows a toast saying the feature is still being developed.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的代理商
 */
public class PromotersActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;
	private static final int CONN_ACTIVE_SUCCESS = 9;
	/**
	 * Only hides the progress indicator; no message type has a case of its own.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promoters_activity);

		initViews();
	}

	private void initViews() {

	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> result = HttpUtils.post("restful/",
							params, activity);
					if (isSuccessResponse(result)) {
						JSONObject json = (JSONObject) result.get("json");
						JSONObject underJson = json
								.getJSONObject("returnValue");

						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();

	}

	/**
	 * Called from the layout. It shows the toast and does nothing else.
	 */
	public void toTemp(View v) {
		Toast.makeText(activity, "功能努力开发中...", Toast.LENGTH_SHORT).show();
	}

}
