/*
 * Shows the repayment plan for one card, whose id comes from the "bankCardId" intent extra.
 * toLoadData posts that id with the stored user id and access token on a worker thread. The
 * response's returnValue object supplies a fee string, a fee description and a planList array,
 * which is turned into string maps. The handler then sets the two text views and binds a new
 * IrPlanPreListAdapter to the list, while exceptions thrown during the request or parsing are
 * reported through baseHandler.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.IrPlanPreListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrBcPlanInfoActivity extends BaseActivity {
	private static final String TAG = "IrBcPlanInfoActivity";
	private static final int HTTP_CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_DEL_SUCCESS = 4;
	private static final int APPLY_CONN_SUCCESS = 5;
	private static final int UPDATE_SMS_SECONDS = 6;
	
	private String accessToken;
	private String userId;
	private String bankCardId;
	private ListView list;
	private TextView feeTxt;
	private TextView feeDescTxt;
	private String fee;
	private String feeDesc;
	private String feeStr;
	private String planStr;
	private String planItems;
	private String capital;
	private String rpAmount;
	private IrPlanPreListAdapter irPlanPreListAdapter;
	private ArrayList<HashMap<String, String>> planList;
	int deletePos;

	/**
	 * Hides progress for every message; only HTTP_CONN_SUCCESS, CONN_NET_ERROR and CONN_DATA_ERROR
	 * have branches, and any other code just clears the indicator.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				feeTxt.setText(feeStr);
				feeDescTxt.setText(feeDesc);
				// A new adapter is built for each successful load, over the planList just parsed.
				irPlanPreListAdapter = new IrPlanPreListAdapter(IrBcPlanInfoActivity.this, planList);
				list.setAdapter(irPlanPreListAdapter);
				break;
			case CONN_NET_ERROR:
				Toast.makeText(IrBcPlanInfoActivity.this, "网络连接异常!", Toast.LENGTH_SHORT)
						.show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(IrBcPlanInfoActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_planinfo_activity);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = settings.getString("ACCESS_TOKEN", "");
		userId = settings.getString("USER_ID", "");
		Intent intent = getIntent();
		bankCardId = intent.getStringExtra("bankCardId");
		// initViews runs before toLoadData, since the handler writes into feeTxt, feeDescTxt and
		// list.
		initViews();
		toLoadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		feeTxt = (TextView) findViewById(R.id.txt_fee);
		feeDescTxt = (TextView) findViewById(R.id.txt_feedesc);
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					// These locals are re-read from preferences and shadow the fields set in
					// onCreate; the request uses these values.
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("bankCardId", bankCardId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"/restful/cbdrepayplan/replanInfo", params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject returnValueJson = json.getJSONObject("returnValue");
						// getJSONArray throws if planList is missing, sending control to the
						// catch; the feeStr and feeDesc reads use optString and fall back to empty
						// strings.
						JSONArray jsonArray = returnValueJson.getJSONArray("planList");
						feeStr = returnValueJson.optString("feeStr");
						feeDesc = returnValueJson.optString("feeDesc");
						// planList is replaced rather than appended, so each load shows only the
						// latest response.
						planList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject bankObj = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();							
							map.put("rType", bankObj.optString("rType"));
							map.put("statusName", bankObj.optString("statusName"));
							map.put("amount", bankObj.optString("amount"));
							map.put("dateTime", bankObj.optString("dateTime"));
							planList.add(map);
						}
						// Sent after feeStr, feeDesc and planList are all set.
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Errors go only to baseHandler; this class's handler receives nothing on this
					// path.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
