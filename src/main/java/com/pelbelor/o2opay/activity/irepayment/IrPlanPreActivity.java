/*
 * Previews a repayment plan that arrives as a JSON string in the launching intent, shows its fee
 * lines and plan entries, and lets the user confirm it or go back to editing. loadData parses
 * planStr on the main thread and keeps the raw planList text plus the amount fields, which
 * toConfirm later posts from a worker thread along with the card id, token and user id. The
 * handler closes the screen on success and, for server error code 9, offers a recharge page built
 * from rechargeAmount.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.adapter.IrPlanPreListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款计划
 */
public class IrPlanPreActivity extends BaseActivity {
	private static final String TAG = "IrPlanPreActivity";
	/**
	 * Handler codes; NSF_ERROR also equals the server errorCode that toConfirm checks for.
	 */
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_DEL_SUCCESS = 4;
	private static final int UPDATE_SMS_SECONDS = 6;
	private static final int NSF_ERROR = 9;
	private ListView list;
	private IrPlanPreListAdapter irPlanPreListAdapter;
	/**
	 * planItems keeps the plan array as JSON text so it can be sent back unchanged; rpAmount,
	 * capital, fee and rechargeAmount come from the same plan JSON.
	 */
	private String accessToken, userId, planItems, planStr, bankCardId, rpAmount, capital, fee, rechargeAmount;
	private ArrayList<HashMap<String, String>> planList;
	private TextView feeTxt, feeDescTxt;
	private SharedPreferences preferences;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_SUCCESS:
				// The plan is saved, so this preview closes after the toast.
				ToastUtils.showNormalToast(activity, "计划生成成功!", false);
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(IrPlanPreActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(IrPlanPreActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DEL_SUCCESS:
				loadData();
				break;
			case NSF_ERROR:
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(IrPlanPreActivity.this);
				alertBuilder.setTitle("账户余额不足").setMessage("请先充值").setNegativeButton("立即充值", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Recharge page URL carrying the user id, the plan's rechargeAmount and
						// the access token as query parameters, opened in a web screen.
						String url = HttpUtils.URL_PAY + "restful/payment/recharge?userId=" + userId + "&amount=" + rechargeAmount + "&accessToken=" + accessToken;
						Intent intent = new Intent(IrPlanPreActivity.this, JdPayWebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
						dialog.dismiss();
					}
				});
				alertBuilder.show();
				break;
			}
		}
	};
	int deletePos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_planpre_activity);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		Intent intent = getIntent();
		// JSON text of the plan; loadData parses it, and toConfirm depends on the fields that
		// parse fills.
		planStr = intent.getStringExtra("planStr");
		bankCardId = intent.getStringExtra("bankCardId");
		initViews();
		loadData();
	}

	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		feeTxt = (TextView) findViewById(R.id.txt_fee);
		feeDescTxt = (TextView) findViewById(R.id.txt_feedesc);

	}

	/**
	 * Parses synchronously with no thread or progress dialog, since the data is already local.
	 */
	private void loadData() {
		try {
			JSONObject jsonObject = new JSONObject(planStr);
			String feeStr = jsonObject.optString("feeStr");
			String feeDesc = jsonObject.optString("feeDesc");
			feeTxt.setText(feeStr);
			feeDescTxt.setText(feeDesc);
			// getJSONArray throws when planList is absent, which skips the rest: the list gets no
			// adapter and the amount fields stay null, while the fee texts are already set.
			JSONArray jsonArray = jsonObject.getJSONArray("planList");
			// The same array read again as raw text, the form confirmPlan receives.
			planItems = jsonObject.getString("planList");
			rpAmount = jsonObject.optString("rpAmount");
			capital = jsonObject.optString("capital");
			fee = jsonObject.optString("fee");
			rechargeAmount = jsonObject.optString("rechargeAmount");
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
			irPlanPreListAdapter = new IrPlanPreListAdapter(IrPlanPreActivity.this, planList);
			list.setAdapter(irPlanPreListAdapter);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void toMakePlan(View view) {
		// Goes to plan editing for the same card; this screen is not finished and stays
		// underneath.
		Intent intent = new Intent(this, MakePlanActivity.class);
		intent.putExtra("bankCardId", bankCardId);
		startActivity(intent);
	}

	public void toConfirm(View view) {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					params.put("planItems", planItems);
					params.put("rpAmount", rpAmount);
					params.put("capital", capital);
					params.put("fee", fee);
					params.put("bankCardId", bankCardId);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/repayplan/confirmPlan", params, IrPlanPreActivity.this);
					// Read before the success check so the error path can take errorCode from the
					// same body.
					JSONObject json = (JSONObject) resultMap.get("json");
					if (!isSuccessResponse(resultMap)) {
						// Falls back to 0 when errorCode is absent, so only an explicit code 9
						// triggers the recharge dialog.
						int errorCode = JSONObjectUtils.optInt(json, "errorCode", 0);
						// NSF_ERROR: insufficient account balance
						if(errorCode==NSF_ERROR){
							handler.sendEmptyMessage(NSF_ERROR);
						}
					} else {
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}

}
