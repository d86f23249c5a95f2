/*
 * Lets the user register a card. onCreate reads the access token and user id from default shared
 * preferences, and a background thread posts them to "restful/bank/banks" and turns the
 * "returnValue" array into id/name maps in bankList. Tapping the bank field opens an action sheet
 * over bankList, and the selection listener shows the chosen name and stores its id in bankId.
 * toConfirm checks the card number, bank and name in that order before toRegist posts all five
 * values to "restful/bankCard/register". The main-thread handler hides the progress dialog on
 * every message and closes the screen on CONN_SUCCESS.
 */
package com.pelbelor.o2opay.activity.receive.creditrepayment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贷记卡
 */
public class CreditAddActivity extends BaseActivity{
	
	private static final String TAG = "CreditAddActivity";
	/**
	 * Tag passed to the action sheet and handed back to onItemSelected, so the listener knows
	 * which list the position refers to.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	
	private EditText cardEt;
	private EditText nameEt;
	private TextView bankTxt;
	private NormalActionSheet normalSheet;
	
	/**
	 * Each entry holds "id" and "name" keys. The loading thread assigns the list only after every
	 * bank is parsed, so a partly parsed list is never stored in this field.
	 */
	private ArrayList<HashMap<String, String>> bankList;

	private String accessToken;
	private String userId;
	/**
	 * Set only by onItemSelected, so it stays null until a bank is chosen; toConfirm checks it
	 * before registering.
	 */
	private String bankId;
	private String cardNum;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_add_activity);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		initView();
		toLoadBankData();
	}
	
	private void initView(){
		cardEt = (EditText) findViewById(R.id.et_card);
		bankTxt = (TextView) findViewById(R.id.txt_bank);
		nameEt = (EditText) findViewById(R.id.et_name);
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
	}
	
	/**选择银行
	* @param v
	 */
	public void toChangeBank(View v){
		if(!CommonUtils.isFastDoubleClick()){
			// Rebinds bankTxt to the tapped view, so the selected bank name is written into the
			// view that opened the sheet.
			bankTxt = (TextView)v;
			normalSheet.show(v, bankList, TYPE_ACTION_SHEET_BANK);
		}
	}
	
	/**确定
	* @param v
	 */
	public void toConfirm(View v){
		// Each failed check shows a toast and returns, so only the first missing field is
		// reported: a blank card number with no bank chosen gives only the card message.
		cardNum = cardEt.getText().toString();
		if(StringUtils.isBlank(cardNum)){
			ToastUtils.showDataErrorToast(this, "请先填写卡号!");
			return;
		}
		
		if(StringUtils.isBlank(bankId)){
			ToastUtils.showDataErrorToast(this, "请先选择银行!");
			return;
		}
		
		name = nameEt.getText().toString();
		if(StringUtils.isBlank(name)){
			ToastUtils.showDataErrorToast(this, "请先填写姓名!");
			return;
		}
		
		toRegist();
		
	}
	
	/**
	* 加载银行数据
	 */
	private void toLoadBankData(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					// Runs on the worker thread. When isSuccessResponse returns false, this thread
					// sends nothing to the handler.
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bank/banks", params, CreditAddActivity.this);
					if(isSuccessResponse(resultMap)){
						JSONObject rootObj = (JSONObject) resultMap.get("json");
						JSONArray bankJSONArray = rootObj.getJSONArray("returnValue");
						ArrayList<HashMap<String,String>> banks = new ArrayList<HashMap<String,String>>();
						int bankLen = bankJSONArray.length();
						for(int i=0;i<bankLen;i++){
							JSONObject bankObj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							// optString yields an empty string when a bank object lacks the key,
							// so a missing field does not abort the loop.
							map.put("id", bankObj.optString("bankId"));
							map.put("name", bankObj.optString("bankName"));
							banks.add(map);
						}
						bankList = banks;
						// CONN_LOAD_SUCCESS matches no case in the handler, so the handler only
						// hides the progress dialog.
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// The exception path sends the same message as success, so the failure only
					// shows up in the log and the dialog is hidden.
					handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
				}
			}
		}.start();
	}
	
	/**
	* 注册
	 */
	private void toRegist(){
		showProgress();
		new Thread(){
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					// Card number, bank id and name come from the fields toConfirm set just before
					// this thread started.
					params.put("cardNumber", cardNum);
					params.put("bankId", bankId);
					params.put("name", name);
					
					HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/register", params, CreditAddActivity.this);
					if(isSuccessResponse(resultMap)){
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
				}
			}
		}.start();
	}
	
	/**
	 * Built on the thread that constructs the activity, so handleMessage runs on the main thread
	 * and can touch views and call finish().
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch, so every message ends the spinner started by showProgress.
			hideProgress();
			switch (msg.what) {
			case CONN_SUCCESS:
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(CreditAddActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(CreditAddActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
	
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener{

		@Override
		public void onItemSelected(int tag, int position) {
			switch (tag) {
			case TYPE_ACTION_SHEET_BANK:
				// position indexes bankList, the same list handed to show(), so the list must not
				// change between showing the sheet and selecting an item.
				HashMap<String, String> itemMap = bankList.get(position);
				bankTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;

			default:
				break;
			}
		}
		
	}
	
}
