/*
 * Shows the signed-in user's team list in one of two categories, direct ("1") or indirect ("2").
 * Each load posts the stored credentials and the category to the myteam endpoint on a worker
 * thread. The worker sends the result to the main-thread handler, which swaps in a new adapter.
 * categoryClick moves the yellow highlight, sets the category and reloads. The handler accepts
 * only answers for the category still selected. Tapping a row opens DirectUserListActivity with
 * that row's type, vipType and agentRankId.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.user.DirectUserListActivity;
import com.pelbelor.o2opay.adapter.MyTeamAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的团队列表界面 
 */
public class MyTeamActivity extends BaseActivity {
	/**
	 * Message code the worker sends to the handler when a list arrives.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;
	private String url; 
	private ListView list;
	/**
	 * Rows of the list on screen. The handler replaces this field and the adapter together, so a
	 * click position always indexes the rows the user sees.
	 */
	private JSONArray array;
	/**
	 * Title and underline of the tab highlighted last. They start as the first tab's views, so
	 * categoryClick can reset their colours on the first switch.
	 */
	private TextView preTitleTxt;
	private View preLineView;
	/**
	 * Category currently selected, "1" or "2". The handler compares it with each answer's tag.
	 */
	private String type;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				// msg.obj: the category asked for and its answer; an answer for a category left since is dropped
				Object[] answer = (Object[]) msg.obj;
				// Example: the user taps tag 102 while a "1" load is still running. Type becomes
				// "2", so the answer tagged "1" fails this test and the list is left as it was.
				if (type.equals(answer[0])) {
					array = (JSONArray) answer[1];
					list.setAdapter(new MyTeamAdapter(array, activity));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_team_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
		type = "1";
		preTitleTxt = (TextView) this.findViewById(R.id.txt_c_title);
		preLineView = this.findViewById(R.id.view_c_line);

		list = (ListView) this.findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					JSONObject obj = array.getJSONObject(position);
					String objType = obj.optString("type");
					String vipType = obj.optString("vipType");
					String agentRankId = obj.optString("agentRankId");
					Intent intent = new Intent(activity, DirectUserListActivity.class);
					intent.putExtra("type", objType);
					intent.putExtra("vipType", vipType);
					intent.putExtra("agentRankId", agentRankId);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void toLoadData() {
		showProgress();
		// Captures the category at call time, so the request and the reply's tag agree even if
		// type changes before the thread runs.
		final String loadType = type;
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
					params.put("type", loadType);

					HashMap<String, Object> resultMap = HttpUtils.post(
							"/restful/record/myteam", params,
							activity);

					// On a failed response no message reaches this activity's handler, so the list
					// keeps its previous rows.
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONArray loaded = rootJson.getJSONArray("returnValue");
						handler.obtainMessage(HTTP_CONN_SUCCESS, new Object[] {loadType, loaded}).sendToTarget();
					}
				} catch (Exception e) {
					// Any failure, including a missing returnValue array, is reported through the
					// base class's network-error message.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	public void categoryClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			RelativeLayout parentView = (RelativeLayout) view;
			TextView titleTxt = (TextView) parentView.getChildAt(0);
			View lineView = parentView.getChildAt(1);
			titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
			lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
			// Clicking the already highlighted tab skips this reset, so it stays yellow. Clicking
			// a different tab greys the old one.
			if (this.preTitleTxt != titleTxt) {
				this.preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
				this.preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
			}
			// A tag other than 101 or 102 leaves type unchanged, but the current category is still
			// reloaded.
			String tag = String.valueOf(view.getTag());
			if ("101".equals(tag)) {
				type = "1";//直接
			} else  if ("102".equals(tag)) {
				type = "2";//间接
			}
			toLoadData();
			// The clicked tab becomes the one to reset on the next switch.
			preTitleTxt = titleTxt;
			preLineView = lineView;	
		}
	}
}
