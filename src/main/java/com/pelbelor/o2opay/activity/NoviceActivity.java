/*
 * Beginner screen with two entries. toNewuser opens the new-user web page in WebActivity.
 * toPromoters opens PromotersActivity. Both are ignored when CommonUtils.isFastDoubleClick reports
 * a rapid repeat tap. toLoadData posts the stored credentials on a worker thread and then signals
 * the handler, which only hides the progress indicator.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 新手界面
 * 我是新用户、发展会员
 */
public class NoviceActivity extends BaseActivity {
	/**
	 * Message codes for a page-data load and for an activation.
	 */
	private static final int CONN_LOAD_DATA_SUCCESS = 1; //加载页面数据成功
	private static final int CONN_ACTIVE_SUCCESS = 9; //激活成功

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The switch has no cases of its own, so every message just ends the progress
			// indicator.
			hideProgress();
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novice_activity);
		initViews();
	}

	private void initViews() {
	}

	private void toLoadData() {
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
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/", params,
							activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						
						// The handler treats this code like any other message: it only hides the
						// progress indicator.
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// A failed request or a response without a returnValue object both end up
					// here.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	public void toNewuser(View view) {
		if(!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "我是新用户");
			// The page address is HttpUtils.URL_WEB followed by the CMS path.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/myNewuser");
			startActivity(intent);
		}
	}
	
	public void toPromoters(View view) {
		if(!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity,PromotersActivity.class);
			startActivity(intent);
		}
	}

}
