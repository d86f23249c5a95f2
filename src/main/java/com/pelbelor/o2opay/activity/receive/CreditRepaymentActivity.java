/*
 * Lists the user's saved credit cards from the server, opens the repayment or add-card screen, and
 * deletes a card once the user confirms. Each network call runs on a new background thread that
 * fills bankList or calls the delete endpoint, then posts a what-code to handler. On the main
 * thread, handler hides the progress dialog and then binds the adapter, shows an error toast, or
 * reloads the list after a deletion. In the delete flow, the dialog id is used as the list
 * position: confirming copies it into deletePos before toDeleteCredit reads it on its worker
 * thread.
 */
package com.pelbelor.o2opay.activity.receive;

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
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.creditrepayment.CreditAddActivity;
import com.pelbelor.o2opay.activity.receive.creditrepayment.RepaymentActivity;
import com.pelbelor.o2opay.adapter.CreditRepaymentListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditRepaymentActivity extends BaseActivity {

	private static final String TAG = "CreditRepaymentActivity";
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_DEL_SUCCESS = 4;
	private static final int APPLY_CONN_SUCCESS = 5;
	private static final int UPDATE_SMS_SECONDS = 6;

	private String accessToken;
	private String userId;

	private ProgressDialog proDialog;
	private CreditRepaymentListAdapter bankAdapter;
	private ListView list;
	private ArrayList<HashMap<String, String>> bankList;

	/**
	 * Built with the no-argument Handler during field initialisation, so it binds to the main
	 * thread's Looper and its messages may touch views. Every message first hides the progress
	 * dialog, so each worker that calls showProgress must end by posting one of these codes.
	 */
	Handler handler = new Handler() {
		public void handleMessage(

		Message msg) {
			hideProgress();
			switch (msg.what) {
			// A new adapter is built on each load rather than updated in place, because loadData
			// replaces bankList with a fresh list every time.
			case CONN_SUCCESS:
				// 连接成功
				bankAdapter = new CreditRepaymentListAdapter(
						CreditRepaymentActivity.this, bankList);
				list.setAdapter(bankAdapter);
				break;
			case CONN_NET_ERROR:
				Toast.makeText(CreditRepaymentActivity.this, "网络连接异常!",
						Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(CreditRepaymentActivity.this, "获取数据失败!",
						Toast.LENGTH_SHORT).show();
				break;
			// After a delete, the list is fetched again instead of dropping the row locally, so
			// row positions match the server's current list.
			case CONN_DEL_SUCCESS:
				loadData();
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.credit_repayment_activity);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Missing keys give empty strings, which are then sent unchanged as request parameters.
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");

		initViews();

		loadData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		list = (ListView) findViewById(R.id.list);
		// The footer is inflated with no parent and added here, before loadData sets any adapter
		// on the list.
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.credit_repayment_list_footer, null);
		list.addFooterView(footerView);
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/cardList", params,
							CreditRepaymentActivity.this);

					boolean isSuccess = isSuccessResponse(resultMap);
					if (isSuccess) {
						JSONObject jsonObject = (JSONObject) resultMap
								.get("json");
						JSONArray bankJSONArray = jsonObject
								.getJSONArray("returnValue");
						// A new list is assigned on the worker thread. The handler reads it only
						// after CONN_SUCCESS arrives, which is posted once every row has been
						// added.
						bankList = new ArrayList<HashMap<String, String>>();

						for (int i = 0, len = bankJSONArray.length(); i < len; i++) {
							JSONObject bankObj = bankJSONArray
									.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("id", bankObj.optString("id"));
							// The server's logo value is relative and is joined directly onto
							// HttpUtils.URL_WEB with no separator added.
							map.put("logo",
									HttpUtils.URL_WEB
											+ bankObj.optString("logo"));
							map.put("bankName", bankObj.optString("bankName"));
							map.put("name", bankObj.optString("name"));
							map.put("cardNumber",
									bankObj.optString("cardNumber"));
							bankList.add(map);
						}
						handler.sendEmptyMessage(CONN_SUCCESS);
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					// Any failure, whether network, a missing returnValue or a bad JSON element,
					// ends in the same data-error toast.
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}

		}.start();
	}

	/**
	 * 到信用卡还款界面
	 */
	public void toRepayment(View view) {
		// The view's tag must hold the row's position as an Integer, and that position indexes the
		// current bankList.
		int pos = (Integer) view.getTag();

		Intent intent = new Intent(this, RepaymentActivity.class);
		intent.putExtra("bankCardId", bankList.get(pos).get("id"));
		startActivity(intent);
	}

	/**
	 * 添加信用卡
	 * 
	 * @param view
	 */
	public void toAddCreditCard(View view) {
		Intent intent = new Intent(this, CreditAddActivity.class);
		startActivity(intent);
	}

	/**
	 * Written on the main thread by the dialog's confirm button and read later by the delete
	 * worker thread.
	 */
	int deletePos;

	/**
	 * 删除信用卡
	 */
	private void toDeleteCredit() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					// The card id is looked up when the thread runs, using whatever bankList holds
					// at that moment.
					params.put("id", bankList.get(deletePos).get("id"));

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/bankCard/del", params,
							CreditRepaymentActivity.this);

					boolean isSuccess = isSuccessResponse(resultMap);
					if (isSuccess) {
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
	protected Dialog onCreateDialog(int id) {

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder
				.setTitle("温馨提示")
				.setMessage("您确认要删除该信用卡?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 对话框的id即要删除的信用卡在列表中的位置
								deletePos = id;
								toDeleteCredit();
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		Dialog dialog = alertBuilder.create();
		return dialog;
	}

}
