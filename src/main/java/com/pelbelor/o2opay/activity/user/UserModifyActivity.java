/*
 * Loads the user's real-name and bank account details, lets the user correct them and pick a bank,
 * then submits them for approval. At creation a worker thread loads the fields, and handler copies
 * them into the views on the main thread. Depending on authStatus, handler then either shows a
 * dialog that closes the screen or loads the bank list for the picker. Worker threads write the
 * shared String fields before posting a message; the main thread reads them in handler or
 * overwrites them from the views in confirmModify. A successful submit opens UploadActivity.
 */
package com.pelbelor.o2opay.activity.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.pelbelor.o2opay.activity.UploadActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 修改资料
 */
public class UserModifyActivity extends BaseActivity {
	/**
	 * These values must stay distinct because they are case labels in one switch, where duplicate
	 * labels do not compile.
	 */
	private static final int HANDLER_LOAD_DATA_SUCCESS = 100;
	private static final int HANDLER_LOAD_BANK_SUCCESS = 101;
	private static final int HANDLER_TYPE_WRONG = 102;
	private static final String TAG = "UserModifyActivity";
	private static final int REG_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int REG_ERROR = 5;
	
	/**
	 * The tag is passed to the action sheet and echoed back in onItemSelected to tell which list a
	 * selection came from.
	 */
	private static final int TYPE_ACTION_SHEET_BANK = 1;
	
	private EditText realNameEt;
	private EditText idNumberEt;
	private EditText provinceEt;
	private EditText cityEt;
	private EditText branchEt;
	private EditText subbranchEt;
	private EditText accountNumberEt;
	private EditText accountNumberConfirmEt;

	private TextView bankNameTxt;
	/**
	 * The list starts empty and is replaced, not changed in place, when the banks arrive; until
	 * then the picker shows no items.
	 */
	private ArrayList<HashMap<String, String>> bankList = new ArrayList<HashMap<String, String>>();

	private NormalActionSheet normalSheet;
	private String realName;
	private String idNumber;
	private String city;
	private String province;
	private String branch;
	private String subbranch;
	private String accountNumber;
	/**
	 * bankId is what the submit request sends; it comes from loadData or from a picker selection,
	 * while bankName is only shown and checked for blankness.
	 */
	private String bankId;
	private String bankName;
	private String authStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_activity);
		initViews();
		loadData();
	}

	/**
	 * Fetches the current approval record with userId and accessToken from default preferences,
	 * which fall back to empty strings. Each field missing from returnValue becomes an empty
	 * string through optString, so handler never sets a view to null.
	 */
	private void loadData() {
		showProgress();
		new Thread(){
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/auth/approve", params, activity);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = ((JSONObject)resultMap.get("json")).getJSONObject("returnValue");
						authStatus = rootJson.optString("authStatus", "");
						realName = rootJson.optString("realName", "");
						idNumber = rootJson.optString("idNumber", "");
						bankId = rootJson.optString("bankId", "");
						bankName = rootJson.optString("bankName", "");
						province = rootJson.optString("province", "");
						city = rootJson.optString("city", "");
						branch = rootJson.optString("branch", "");
						subbranch = rootJson.optString("subbranch", "");
						accountNumber = rootJson.optString("accountNumber", "");
						// All fields are written before this message is sent, so handler reads the
						// complete values.
						handler.sendEmptyMessage(HANDLER_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					// A missing returnValue makes getJSONObject throw JSONException, which is
					// reported here the same way as a failed connection.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	private void initViews() {
		normalSheet = new NormalActionSheet(activity);
		normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());
		realNameEt = (EditText) findViewById(R.id.et_realName);
		idNumberEt = (EditText) findViewById(R.id.et_idNumber);
		bankNameTxt = (TextView) findViewById(R.id.btn_bank_name);
		provinceEt = (EditText) findViewById(R.id.et_province);
		cityEt = (EditText) findViewById(R.id.et_city);
		branchEt = (EditText) findViewById(R.id.et_branch);
		subbranchEt = (EditText) findViewById(R.id.et_subbranch);
		accountNumberEt = (EditText) findViewById(R.id.et_accountNumber);
		accountNumberConfirmEt = (EditText) findViewById(R.id.et_accountNumber_confirm);
	}

	/**
	 * Re-reads every field from the views, overwriting what loadData stored, then runs the checks
	 * in order and toasts only the first failure. The account number must equal its confirmation
	 * exactly, with no trimming, so "6222 1" and "62221" do not match.
	 */
	public void confirmModify(View view) {
		idNumber = idNumberEt.getText().toString();
		realName = realNameEt.getText().toString();
		bankName = bankNameTxt.getText().toString();
		province = provinceEt.getText().toString();
		city = cityEt.getText().toString();
		branch = branchEt.getText().toString();
		subbranch = subbranchEt.getText().toString();
		accountNumber = accountNumberEt.getText().toString();
		String numberConfirm = accountNumberConfirmEt.getText().toString();
		if (StringUtils.isBlank(realName)) {
			Toast.makeText(this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(idNumber)) {
			Toast.makeText(this, "身份证号不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(province)) {
			Toast.makeText(this, "开户所在省不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(city)) {
			Toast.makeText(this, "开户所在市不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(bankName)) {
			Toast.makeText(this, "银行名称不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(branch)) {
			Toast.makeText(this, "所属分行不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(subbranch)) {
			Toast.makeText(this, "所属支行不能为空!", Toast.LENGTH_SHORT).show();
		} else if (StringUtils.isBlank(accountNumber)) {
			Toast.makeText(this, "银行帐号不能为空!", Toast.LENGTH_SHORT).show();
		} else if(!accountNumber.equals(numberConfirm)){
			Toast.makeText(this, "两次输入的银行帐号必须一致!", Toast.LENGTH_SHORT).show();
		}else{
			submitData();
		}
	}

	/**
	 * Sends the values confirmModify just copied from the views, together with the token and user
	 * id from preferences.
	 */
	private void submitData() {
		showProgress();
		new Thread(){
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("realName", realName);
					// The bank is sent by id, not by the name that confirmModify checked.
					params.put("bankId", bankId);
					params.put("idNumber", idNumber);
					params.put("province", province);
					params.put("city", city);
					params.put("branch", branch);
					params.put("subbranch", subbranch);
					params.put("accountNumber", accountNumber);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/auth/realNameApprove", params, activity);
					if(isSuccessResponse(resultMap)){
						handler.sendEmptyMessage(REG_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	public void toShowBank(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not cover the action sheet.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		normalSheet.show(view, bankList, TYPE_ACTION_SHEET_BANK);
	}

	/**
	 * Called only from handler, when authStatus is neither "20" nor "10".
	 */
	private void toLoadBankData() {
		showProgress();
		new Thread(){
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/cashBank", params, activity);
					if(isSuccessResponse(resultMap)){
						// Each element becomes a map with the keys "name" and "id", the keys
						// ResultItemSelectedListener reads; a missing key becomes an empty string.
						JSONArray bankJSONArray = ((JSONObject)resultMap.get("json")).getJSONArray("returnValue");
						// A new list is filled and then replaces the field instead of clearing the
						// old one, so the picker never sees a half-filled list while the loop runs.
						ArrayList<HashMap<String, String>> banks = new ArrayList<HashMap<String, String>>();
						for(int i = 0; i < bankJSONArray.length(); i++){
							JSONObject obj = bankJSONArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("name", obj.optString("bankName", ""));
							map.put("id", obj.optString("id", ""));
							banks.add(map);
						}
						bankList = banks;
						handler.sendEmptyMessage(HANDLER_LOAD_BANK_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
		@Override
		public void onItemSelected(int tag, int pos) {
			switch (tag) {
			case TYPE_ACTION_SHEET_BANK:
				HashMap<String, String> itemMap = bankList.get(pos);
				bankNameTxt.setText(itemMap.get("name"));
				bankId = itemMap.get("id");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Runs on the main thread; every message first hides the progress indicator, which is why
	 * HANDLER_LOAD_BANK_SUCCESS needs no body of its own.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_LOAD_DATA_SUCCESS:
				realNameEt.setText(realName);
				idNumberEt.setText(idNumber);
				provinceEt.setText(province);
				cityEt.setText(city);
				branchEt.setText(branch);
				subbranchEt.setText(subbranch);
				accountNumberEt.setText(accountNumber);
				accountNumberConfirmEt.setText(accountNumber);
				// For status "20" or "10", a non-cancelable dialog is shown whose only button
				// finishes the activity, so the form cannot be edited. Any other value, including
				// the empty default, goes on to load the banks. Putting the constant first keeps
				// equals from failing on a null status.
				if("20".equals(authStatus)){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setTitle("温馨提示");
					builder.setMessage("您的认证请求，还在处理中!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					builder.show();
				}else if("10".equals(authStatus)){
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setCancelable(false);
					builder.setTitle("温馨提示");
					builder.setMessage("您的实名认证已通过!");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					});
					builder.show();
				}else{
					toLoadBankData();
				}
				break;
			case HANDLER_LOAD_BANK_SUCCESS:
				break;
			case REG_SUCCESS:
				// A successful submit hands off to UploadActivity and finishes this screen, so
				// back does not return to the form.
				Intent intent = new Intent(UserModifyActivity.this, UploadActivity.class);
				startActivity(intent);
				finish();

				break;

			case REG_ERROR:
				// Expects msg.obj to hold the error text as a String; any other type would throw
				// ClassCastException here.
				String errorInfo = (String) msg.obj;
				Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
				break;

			case CONN_DATA_ERROR:
				Toast.makeText(activity, "获取数据失败!", Toast.LENGTH_SHORT).show();
				break;

			case CONN_NET_ERROR:
				Toast.makeText(activity, "网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_TYPE_WRONG:
				Toast.makeText(activity, "只能上传.jpg作品!", Toast.LENGTH_SHORT).show();
				break;

			}
		};
	};
}
