/*
 * Shows the details of one bound card and offers actions from a four-cell grid. The card id comes
 * from the launching intent's "bankCardId" extra. onCreate builds the views, reads the access
 * token and user id from the default shared preferences, then fetches the card on a worker thread.
 * The parsed values are stored in fields before a message is posted to the handler, which copies
 * them into the text views on the main thread. Choosing the third grid cell asks for confirmation
 * and then posts an unbind request in the same way, and toMakePlan passes the same card id on to
 * MakePlanActivity.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.CardInfoGridViewAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class IrBankCardInfoActivity extends BaseActivity {
	private static final String TAG = "IrBankCardInfoActivity";
	/**
	 * Message codes that the worker threads post to handler; each what value selects one branch of
	 * handleMessage.
	 */
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	private static final int UNBIND_SUCCESS = 6;
	/**
	 * NAME_ARRAY and IMG_ARRAY are paired by index and given to the grid adapter, so grid position
	 * n maps to case n in itemClick; reordering either array changes which action a cell runs.
	 */
	private static final String[] NAME_ARRAY = { 
		"往期计划", 
		"卡片修改", 
		"卡片解绑", 
		"计划重启"};
	private static final Integer[] IMG_ARRAY = { 
		R.mipmap.ir_bank_icon_01,
		R.mipmap.ir_bank_icon_02,
		R.mipmap.ir_bank_icon_03,
		R.mipmap.ir_bank_icon_04};
	private String bankCardId;
	private TextView titleTxt;// 顶部银行名称
	private TextView bankNameTxt;
	private TextView cardNumberTxt;
	private TextView amountTxt;
	private TextView billDateTxt;
	private TextView dueDateTxt;
	private TextView planDaysTxt;
	private TextView feeTxt;
	private GridView grid;
	private String accessToken;
	private String userId;
	// 请求数据
	private String bankName;
	/**
	 * These fields are written on the worker thread in toLoadBankData and read by the handler only
	 * after CONN_LOAD_SUCCESS is posted, so the handler sees values parsed from one response.
	 */
	private String cardNumber;
	private String realName;
	private String statusName;
	private String billDate;
	private String dueDate;
	private String amount;

	private String fee;
	private String planDays;
	private String planDate;

	/**
	 * Runs on the thread that created the activity, so view updates from the network threads go
	 * through here; hideProgress is called first for every message, whatever its code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case UNBIND_SUCCESS:
				Toast.makeText(IrBankCardInfoActivity.this, "解绑成功!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_SUCCESS:
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(IrBankCardInfoActivity.this, "网络连接异常!", Toast.LENGTH_SHORT)
						.show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(IrBankCardInfoActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			// optString gave an empty string for any key missing from the response, so an absent
			// value blanks its view rather than throwing.
			case CONN_LOAD_SUCCESS:
				titleTxt.setText(bankName);
				bankNameTxt.setText(bankName);
				cardNumberTxt.setText(cardNumber);
				amountTxt.setText(amount);
				billDateTxt.setText(billDate);
				dueDateTxt.setText(dueDate);
				planDaysTxt.setText(planDays);
				feeTxt.setText(fee);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_bankcard_info_activity);
		// initViews must run before the load starts, because the handler writes into the text
		// views that it looks up.
		initViews();
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		accessToken = settings.getString("ACCESS_TOKEN", "");
		userId = settings.getString("USER_ID", "");
		Intent intent = getIntent();
		// Passed unchanged into both requests and on to MakePlanActivity.
		bankCardId = intent.getStringExtra("bankCardId");
		toLoadBankData();
	}

	private void initViews() {
		titleTxt = (TextView) findViewById(R.id.txt_title);
		bankNameTxt = (TextView) findViewById(R.id.txt_bank_name);
		cardNumberTxt = (TextView) findViewById(R.id.txt_cardNumber);
		amountTxt = (TextView) findViewById(R.id.txt_amount);
		billDateTxt = (TextView) findViewById(R.id.txt_bill_date);
		dueDateTxt = (TextView) findViewById(R.id.txt_due_date);
		planDaysTxt = (TextView) findViewById(R.id.txt_planDays);
		feeTxt = (TextView) findViewById(R.id.txt_fee);
		grid = (GridView) findViewById(R.id.gd);
		grid.setAdapter(new CardInfoGridViewAdapter(NAME_ARRAY, 
				IMG_ARRAY, this.activity));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(position);
			}
		});
	}

	// 列表项点击
	private void itemClick(int pos) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String authStatus = settings.getString("authStatus", "");
		String hotline = settings.getString("hotline", "");
		// pos is the grid position and matches the index into NAME_ARRAY; positions 0, 1 and 3
		// only show a toast, and position 2 opens a confirmation dialog.
		switch (pos) {
		case 0:
			Toast.makeText(activity, "该功能暂未开放!", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(activity, "该功能暂未开放!", Toast.LENGTH_SHORT).show();
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.app_name));
			builder.setMessage("您确认解绑该卡吗");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// unbindCard is started only from here, after the user confirms.
					unbindCard();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		case 3:
			Toast.makeText(activity, "该功能暂未开放!", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * The View parameter is ignored; the current bankCardId is forwarded to MakePlanActivity.
	 */
	public void toMakePlan(View v) {
		Intent planIntent = new Intent(IrBankCardInfoActivity.this,MakePlanActivity.class);
		planIntent.putExtra("bankCardId", bankCardId);
		startActivity(planIntent);
	}

	// 请求服务器数据
	private void toLoadBankData() {
		// Paired with the hideProgress at the start of handleMessage, so the indicator clears only
		// once a message is posted.
		showProgress();
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					params.put("bankCardId", bankCardId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/rcard_info", params,
							IrBankCardInfoActivity.this);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						// getJSONObject throws if returnValue is missing, which lands in the catch
						// and posts CONN_DATA_ERROR; the single fields below use optString, so a
						// missing key becomes an empty string.
						JSONObject value = json.getJSONObject("returnValue");
						bankName = value.optString("bankName");
						cardNumber = value.optString("cardNumber");
						realName = value.optString("realName");
						billDate = value.optString("billDate");
						dueDate = value.optString("dueDate");
						amount = value.optString("amount");
						planDate = value.optString("planDate");
						planDays = value.optString("planDays");
						statusName = value.optString("statusName");
						fee = value.optString("fee");
						// Posted only after every field is assigned, so the handler reads a
						// complete set.
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}

	private void unbindCard() {
		new Thread() {
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					params.put("bankCardId", bankCardId);
					// firmType is sent as the fixed string "3" with every unbind request.
					params.put("firmType", "3");
					@SuppressWarnings("unchecked")
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/unbindCard", params,
							IrBankCardInfoActivity.this);
					if (isSuccessResponse(resultMap)) {
						// For this code the handler only shows a toast; the activity stays open
						// with the card details still shown.
						handler.sendEmptyMessage(UNBIND_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}
}
