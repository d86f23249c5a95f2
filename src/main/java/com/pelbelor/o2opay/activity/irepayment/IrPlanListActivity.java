/*
 * Shows the user's repayment cards in a list under a fixed header row, fetched on a background
 * thread and handed to the list on the main thread through the handler. loadData posts the stored
 * access token and user id, rebuilds bankList from the returned JSON array, then sends
 * CONN_SUCCESS so the adapter is built on the UI thread. Tapping a row opens one of two detail
 * screens, chosen by the card's status. Deletion goes through the dialog from onCreateDialog,
 * which records the index in deletePos before toDeleteCredit posts that card's id, and a finished
 * delete reloads the list.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.IrPlanListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 还款计划
 */
public class IrPlanListActivity extends BaseActivity {
	private static final String TAG = "IrPlanListActivity";
	/**
	 * Message codes the worker threads send to handler; every message first hides the progress
	 * dialog, then the code picks the UI reaction.
	 */
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_DEL_SUCCESS = 4;
	private static final int APPLY_CONN_SUCCESS = 5;
	private static final int UPDATE_SMS_SECONDS = 6;
	private ListView list;
	private IrPlanListAdapter planListAdapter;
	private ProgressDialog proDialog;
	private String accessToken, userId;
	/**
	 * Replaced, not appended to, on each successful load; a row's list position minus one indexes
	 * it because of the header.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	/**
	 * Created as a field initializer on the main thread, so handleMessage runs there; worker
	 * threads reach the views only through it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_SUCCESS:
				// A new adapter wraps the freshly built list each time rather than refreshing the
				// old one.
				planListAdapter = new IrPlanListAdapter(IrPlanListActivity.this, bankList);
				list.setAdapter(planListAdapter);
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(IrPlanListActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(IrPlanListActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DEL_SUCCESS:
				// A finished delete re-runs loadData so the removed card drops out of the list.
				loadData();
				break;
			}
		}
	};
	/**
	 * Index into bankList of the card to delete, set by the dialog's confirm button just before
	 * toDeleteCredit reads it on its thread.
	 */
	int deletePos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_planlist_activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// Empty string when missing; both values go into the list and delete requests.
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		initViews();
		loadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		View headerView = LayoutInflater.from(this).inflate(R.layout.ir_plan_list_header, null);
		// The header takes list position 0, shifting every card row down by one.
		list.addHeaderView(headerView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the header row has no card behind it
				if (position < 1) {
					return;
				}
				// Position 1 is the first card at index 0; e.g. tapping the third row below the
				// header gives position 3 and bankList index 2.
				Map<String, String> obj = bankList.get(position - 1);
				String bankCardId = obj.get("id");
				String status=obj.get("status");
				// Status "20" opens the plan screen; any other value, including an empty one from
				// optString, opens the card info screen, and both get the card id.
				if("20".equals(status)){
					Intent intent = new Intent(IrPlanListActivity.this, IrPlanInfoActivity.class);
					intent.putExtra("bankCardId", bankCardId);
					startActivity(intent);
				}else{	
					Intent intent = new Intent(IrPlanListActivity.this, IrBankCardInfoActivity.class);
					intent.putExtra("bankCardId", bankCardId);
					startActivity(intent);
				}
			}
		});
	}

	private void loadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					// Called on the worker thread; the result map's "json" entry holds the parsed
					// response body.
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/rCardList", params,
							IrPlanListActivity.this);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						// Throws if returnValue is missing or not an array, which lands in the
						// catch and shows the data error toast.
						JSONArray bankJSONArray = json.getJSONArray("returnValue");
						bankList = new ArrayList<HashMap<String, String>>();
						int bankLen = bankJSONArray.length();
						for (int i = 0; i < bankLen; i++) {
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// optString turns a missing field into an empty string, so each row
							// map always has all eight keys.
							map.put("id", bankObj.optString("id"));
							map.put("bankName", bankObj.optString("bankName"));
							map.put("realName", bankObj.optString("realName"));
							map.put("cardNumber", bankObj.optString("cardNumber"));
							map.put("billDate", bankObj.optString("billDate"));
							map.put("dueDate", bankObj.optString("dueDate"));
							map.put("status", bankObj.optString("status"));
							map.put("amount", bankObj.optString("amount"));
							bankList.add(map);
						}
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}

	public void toAddCreditCard(View view) {
		Intent intent = new Intent(this, AddCreditCardActivity.class);
		startActivity(intent);
	}

	public void toZhangdan(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity, IrBillListActivity.class);
			activity.startActivity(intent);
		}
	}
	private void toDeleteCredit(){
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					// Reads deletePos, which the dialog must already have set; an out-of-range
					// index throws and shows the data error toast.
					params.put("id", bankList.get(deletePos).get("id"));
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/del", params,
							IrPlanListActivity.this);
					if (isSuccessResponse(resultMap)) {
						handler.sendEmptyMessage(CONN_DEL_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}	

	@Override
	protected Dialog onCreateDialog(int position) {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("温馨提示").setMessage("您确认要删除该信用卡?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Stored before toDeleteCredit starts, because the worker thread reads the field,
				// not this parameter.
				deletePos = position;
				toDeleteCredit();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		Dialog dialog = alertBuilder.create();
		return dialog;
	}
}
