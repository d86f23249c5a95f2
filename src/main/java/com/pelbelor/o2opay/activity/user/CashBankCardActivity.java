/*
 * Shows and changes the user's cash-out bank account. onCreate binds the views, then starts two
 * worker threads: loadData fetches the current bank name and card number, and toLoadBankData
 * fetches the list of banks the user can pick from. Both write member fields before posting to
 * handler, which runs on the main thread, hides the progress indicator and updates the views.
 * Picking a bank in the action sheet sets bankId and the bank label. confirmModify checks the form
 * and hands the fields to submitData, which posts them and closes the screen on success.
 */
package com.pelbelor.o2opay.activity.user;

import android.app.Service;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**************************************************
* @类    名： CashBankCardActivity.java
* @包            名：com.pelbelor.o2opay.activity.user
* @描            述：提现银行账号
**************************************************/
public class CashBankCardActivity extends BaseActivity {

	private static final String TAG="CashBankCardActivity";
	
	/**
	 * Message codes for handler; REG_SUCCESS is sent by submitData's worker after the server
	 * accepts the change.
	 */
	private static final int REG_SUCCESS=1;
	private static final int CONN_NET_ERROR=2;
	private static final int CONN_DATA_ERROR=3;
	private static final int REG_ERROR=5;
	
	private String authStatus;
	
	/**
	 * bankId is set only when the user picks an entry in the bank sheet, while bankName comes from
	 * loadData or from the bank label at submit time.
	 */
	private String bankId,bankName;
	private TextView bankNameTxt;
	
	private String province;
	private EditText provinceEt;
	
	private String city;
	private EditText cityEt; 
	
	private String branch;
	private EditText branchEt;
	private String subbranch;
	private EditText subbranchEt;
	
	private String accountNumber;
	private EditText accountNumberEt;
	
	private String bankCard;
	private TextView bankCardTxt;
	
	/**
	 * Each entry holds the keys "name" and "id". toLoadBankData replaces the whole list, and the
	 * sheet and ResultItemSelectedListener both index into it by the same position.
	 */
	private ArrayList<HashMap<String,String>> bankList=new ArrayList<HashMap<String,String>>();
	
	/**
	 * Codes posted after the account details or the bank list have been stored in fields, so
	 * handler reads complete values.
	 */
	private static final  int HANDLER_LOAD_DATA_SUCCESS=100;
	private static final  int HANDLER_LOAD_BANK_SUCCESS=101;
	private static final  int HANDLER_TYPE_WRONG=102;
	
	/**
	 * Tag passed to normalSheet.show and handed back to onItemSelected, so the listener knows the
	 * pick came from the bank list.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;
	private NormalActionSheet normalSheet;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.cash_bankcard_activity);
		// Must run before either load starts, because handler writes to bankNameTxt and
		// bankCardTxt when a result arrives.
		initViews();
		loadData();
		// The bank list is also requested again from handler after the account details load, so it
		// can be fetched twice.
		toLoadBankData();
	}
	/**
	 * Reads the access token and user id from default preferences; either is an empty string if
	 * absent. It posts them and, on success, stores returnValue's bankName and accountNumber in
	 * fields before signalling handler. If isSuccessResponse is false, this method posts nothing
	 * to handler. Any exception, including a missing returnValue, goes to baseHandler as a network
	 * error.
	 */
	private void loadData()
	{
		showProgress();
		new Thread()
		{
			public void run()
			{
				try
				{
					SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(activity);
				
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String, Object> params = new HashMap<String, Object>();//设置参数
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					HashMap<String, Object> resultMap=HttpUtils.post("restful/account/cashAccount", params, activity);
					
					if (isSuccessResponse(resultMap))
					{					
							JSONObject jsonObject  = (JSONObject)resultMap.get("json");
							
							JSONObject rootJson=jsonObject.getJSONObject("returnValue");
							
							bankName = rootJson.optString("bankName", "");
							// The server's accountNumber is kept in bankCard and shown read-only
							// in bankCardTxt; it does not fill accountNumberEt.
							bankCard=rootJson.optString("accountNumber","");
							
							handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
					
					
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();

	} 
	private void initViews() {
		// The listener is registered here so that a pick in the sheet comes back to
		// ResultItemSelectedListener.
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
		
		bankNameTxt=(TextView) findViewById(R.id.btn_bank_name);
		
		provinceEt=(EditText) findViewById(R.id.et_province);
		cityEt=(EditText) findViewById(R.id.et_city);
		
		branchEt=(EditText) findViewById(R.id.et_branch);
		subbranchEt=(EditText) findViewById(R.id.et_subbranch);
		
		accountNumberEt=(EditText) findViewById(R.id.et_accountNumber);
		bankCardTxt=(TextView) findViewById(R.id.txt_bankCard);
	}
	
	public void confirmModify(View v)
	{
		// All inputs are copied into fields before the checks, because submitData's worker thread
		// reads these fields rather than the views. The bank name is read from the label, so a
		// name loaded from the server passes even if no bank was picked; bankId is not checked and
		// stays null in that case.
		bankName=bankNameTxt.getText().toString();
		
		province=provinceEt.getText().toString();
		city=cityEt.getText().toString(); 
		
		branch=branchEt.getText().toString();
		subbranch=subbranchEt.getText().toString();
		
		accountNumber=accountNumberEt.getText().toString();
		
		// The checks run in a fixed order: province, city, bank name, branch, subbranch, account.
		// The first blank one shows its toast and returns, so at most one message appears per tap.
		if(StringUtils.isBlank(province))
		{
			Toast.makeText(this, "开户所在省不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(city))
		{
			Toast.makeText(this, "开户所在市不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(bankName))
		{
			Toast.makeText(this, "银行名称不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(branch))
		{
			Toast.makeText(this, "所属分行不能为空!", Toast.LENGTH_SHORT).show();
			return;
		
		}
		if(StringUtils.isBlank(subbranch))
		{
			Toast.makeText(this, "所属支行不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(StringUtils.isBlank(accountNumber))
		{
			Toast.makeText(this, "银行帐号不能为空!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		
		submitData();
	}
	
	/**
	 * Posts the credentials together with bankId and the five values stored by confirmModify. On
	 * success handler shows a toast and finishes the activity; an exception is reported through
	 * baseHandler.
	 */
	private void submitData()
	{
		showProgress();
		new Thread()
		{
			public void run()
			{
				try
				{
					SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String, Object> params = new HashMap<String, Object>();//设置参数
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("bankId", bankId);
					params.put("province", province);
					params.put("city", city);
					params.put("branch", branch);
					params.put("subbranch", subbranch);
					params.put("accountNumber", accountNumber);
					
					HashMap<String, Object> resultMap=HttpUtils.post("restful/auth/change-bankAccount", params, activity);
					
					if (isSuccessResponse(resultMap))
					{
						handler.sendEmptyMessage(REG_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	/**
	 * The keyboard is hidden before the sheet opens so it does not cover the list. If
	 * bankList has not loaded yet, the sheet is empty.
	 */
	public void toShowBank(View v)
	{
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		normalSheet.show(v,bankList,TYPE_ACTION_SHEET_BANK);
	}
	
	/**
	 * Receives picks from normalSheet. Only TYPE_ACTION_SHEET_BANK is handled; other types are
	 * ignored.
	 */
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener
	{
		@Override
		public void onItemSelected(int type, int position)
		{
			switch (type)
			{
				case TYPE_ACTION_SHEET_BANK:
					// The label gets the item's name, so confirmModify reads it back as bankName.
					// The item's id becomes bankId for submitData.
					HashMap<String,String> itemMap=bankList.get(position);	
					bankNameTxt.setText(itemMap.get("name"));
					bankId=itemMap.get("id");
					break;
			}
		}
	}
	/**
	 * Does not call showProgress, yet handler still calls hideProgress when
	 * HANDLER_LOAD_BANK_SUCCESS arrives. The list is built in a local variable and assigned to
	 * bankList in one step, so the sheet sees either the old list or the full new one.
	 */
	private void toLoadBankData() {
		
		new Thread()
		{
			public void run()
			{
				try
				{
					SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(activity);
					
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String, Object> params = new HashMap<String, Object>();//设置参数
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap=HttpUtils.post("restful/account/cashBank", params, activity);
					
					if (isSuccessResponse(resultMap))
					{
							JSONObject jsonObject  = (JSONObject)resultMap.get("json");
							
							JSONArray bankJSONArray=jsonObject.getJSONArray("returnValue");
							
							ArrayList<HashMap<String,String>> banks=new ArrayList<HashMap<String,String>>();
							// Each element becomes a map of bankName to "name" and id to "id",
							// with "" for a missing key. For example, an array of three banks
							// gives three maps in the same order.
							for(int i=0;i<bankJSONArray.length();i++){
								JSONObject obj = bankJSONArray.getJSONObject(i);
                                
                     	        HashMap<String, String> map = new HashMap<String, String>();
                     	        map.put("name", obj.optString("bankName", ""));
                     	        map.put("id", obj.optString("id", ""));
                     	        banks.add(map);
							}
							bankList=banks;
							
							handler.sendEmptyMessage(HANDLER_LOAD_BANK_SUCCESS);
					}
					
					
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();

	}
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Every message
	 * first hides the progress indicator.
	 */
	Handler handler=new Handler()
	{

		public void handleMessage(Message msg) {
			hideProgress();
			
			switch(msg.what)
			{
				case HANDLER_LOAD_DATA_SUCCESS:
					
					bankNameTxt.setText(bankName);
					bankCardTxt.setText(bankCard);
					// Requests the bank list again once the current account is on screen.
					toLoadBankData();
					
					break;
				case HANDLER_LOAD_BANK_SUCCESS:
					// Nothing to redraw here; the list is already in bankList and is read when the
					// sheet opens.
					break;
				
				case REG_SUCCESS:
					Toast.makeText(activity, "资料已提交", Toast.LENGTH_SHORT).show();
					finish();
					break;
				case CONN_NET_ERROR:
					Toast.makeText(activity, "网络连接异常!", Toast.LENGTH_SHORT).show();
					break;
				case CONN_DATA_ERROR:
					Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_SHORT).show();
					break;
				case REG_ERROR:
					// REG_ERROR expects the message text as a String in msg.obj.
					String returnMsg=(String) msg.obj;
					Toast.makeText(activity, returnMsg, Toast.LENGTH_SHORT).show();
					break;
				case HANDLER_TYPE_WRONG:
					Toast.makeText(activity, "只能上传.jpg作品!", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		
	};
	
	
}
