/*
 * Lists the user's repair records from "restful/ciRepair/list". toLoadData posts the stored userId
 * and accessToken on a worker thread, rebuilds datList from "returnValue" and signals handler.
 * handler binds a new RepairListAdapter with three button listeners. Each listener opens
 * WebActivity at a per-record page built from the row position, an action path and the record's
 * repairId.
 */
package com.pelbelor.o2opay.activity.cir;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.RepairListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的报修(征信修复记录)
 */
public class RepairListActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;

	private ListView listView;

	/**
	 * Replaced, not appended, on each successful load; the adapter bound in handler refers to the
	 * list from that load.
	 */
	private ArrayList<HashMap<String, String>> datList = new ArrayList<HashMap<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ci_repair_list_activity);
		listView = (ListView) findViewById(R.id.list);
		toLoadData();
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

					HashMap<String, Object> resultMap = HttpUtils.post("restful/ciRepair/list", params, activity);
					// On failure isSuccessResponse has already queued the toast that also hides
					// progress, so nothing else is sent.
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONArray dataArr = json.getJSONArray("returnValue");
						datList = new ArrayList<HashMap<String,String>>();
						for (int i = 0; i < dataArr.length(); i++) {
							JSONObject itemObj = dataArr.getJSONObject(i);
							HashMap<String, String> itemMap = new HashMap<String, String>();
							itemMap.put("repairId", itemObj.optString("repairId",""));
							itemMap.put("title", itemObj.optString("title",""));
							itemMap.put("statusName", itemObj.optString("statusName",""));
							itemMap.put("createTime", itemObj.optString("createTime",""));
							datList.add(itemMap);
						}
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// Parse and network exceptions both end in the generic network error toast.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * Created during construction on the UI thread, so handleMessage runs there; progress is
	 * hidden for any message.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
				case CONN_LOAD_DATA_SUCCESS:
					// A fresh adapter each time, so it always refers to the current datList.
					listView.setAdapter(new RepairListAdapter(activity, datList, consultClickListener, reportClickListener, editClickListener));
					break;

				default:
					break;
			}
		};
	};

	/**
	 * 打开该条报修的网页
	 */
	private void toRepairWeb(int pos, String title, String path) {
		if (!CommonUtils.isFastDoubleClick()) {
			// pos is the adapter position, used directly as the index into datList.
			HashMap<String, String> itemMap = datList.get(pos);
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", title);
			// For example, path "consult" with repairId 7 gives URL_WEB +
			// "restful/ciRepair/consult/7"; WebActivity then appends siteId and userId.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/ciRepair/" + path + "/" + itemMap.get("repairId"));
			startActivity(intent);
		}
	}

	// 协商
	private RepairListAdapter.ConsultClickListener consultClickListener = new RepairListAdapter.ConsultClickListener() {
		@Override
		public void consultOnClick(int pos, View v) {
			toRepairWeb(pos, "协商", "consult");
		}
	};

	// 报修
	private RepairListAdapter.ReportClickListener reportClickListener = new RepairListAdapter.ReportClickListener() {
		@Override
		public void myOnClick(int pos, View v) {
			// The report listener's callback is named myOnClick but routes like the other two.
			toRepairWeb(pos, "报修", "report");
		}
	};

	// 修改
	private RepairListAdapter.EditClickListener editClickListener = new RepairListAdapter.EditClickListener() {
		@Override
		public void editOnClick(int pos, View v) {
			toRepairWeb(pos, "征信问题填写", "edit");
		}
	};
}
