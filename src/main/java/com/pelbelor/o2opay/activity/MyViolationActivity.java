/*
 * Lists the traffic violations of one car, whose id comes in the "carId" intent extra. The user
 * picks violations and turns the picked ones into a payment order. toLoadData fetches the records
 * on a worker thread and flattens each into a map of strings. It also keeps the totals and car
 * number, then signals the handler to fill the totals and the list. Row taps, toSelectAll and
 * toConfirm all work on the same dataList maps. toConfirm sends the selected maps as JSON with
 * carNum to create an order. The handler then opens ViolOPayActivity with the returned orderId.
 * dataList, the totals, carNum and orderId are written on worker threads and read on the main
 * thread only after the matching handler message.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.MyViolAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 违章缴费--我的车界面
 */
public class MyViolationActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS = 1;
	/**
	 * Sent after an order is created, as opposed to HTTP_CONN_SUCCESS after the list loads.
	 */
	private static final int HANDLER_SUCCESS = 102;
	private TextView totalRowsText, totalAmountText, totalScoreText;
	private ListView listView;
	private JSONArray array;
	private MyViolAdapter myViolAdapter;
	/**
	 * One map per violation record with seven string fields. "selected" equal to "1" marks a row
	 * chosen for payment.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private TextView selectedText; // 已选择信息
	/**
	 * Changed by row toggles and by select-all; it drives the "selected" counter text.
	 */
	private int selectedCount = 0;
	private String carId;
	
	/**
	 * orderId is filled by toConfirm's worker; the other four come from toLoadData.
	 */
	private String orderId,totalAmount,totalScore,totalRows,carNum;
	
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				totalScoreText.setText(totalScore);
				totalAmountText.setText(totalAmount);
				totalRowsText.setText(totalRows);
				myViolAdapter = new MyViolAdapter(activity, dataList);
				listView.setAdapter(myViolAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The position indexes dataList directly, the same list the adapter was
						// built from.
						HashMap<String, String> itemMap = dataList.get(position);
						
						// Toggle rule: "1" becomes "0" and the count drops; any other value,
						// including "", becomes "1" and the count rises.
						if("1".equals( itemMap.get("selected")  )) {
							itemMap.put("selected","0");
							selectedCount--;
						} else {
							itemMap.put("selected","1");
							selectedCount++;
						}
						updateSelectText();
						
						// The adapter redraws each row's selection state from the maps just
						// changed.
						myViolAdapter.notifyDataSetChanged();
					}
				});
				
				break;
				
			case HANDLER_SUCCESS:
				Intent intent = new Intent(MyViolationActivity.this,ViolOPayActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_violation_activity);
		// Null when the extra is absent; it is sent as the "id" parameter as is.
		carId = getIntent().getStringExtra("carId");
		initViews();
		toLoadData();
	}

	private void initViews() {
		totalRowsText = (TextView) this.findViewById(R.id.txt_totalRows);
		totalAmountText = (TextView) this.findViewById(R.id.txt_totalAmount);
		totalScoreText = (TextView) this.findViewById(R.id.txt_totalScore);
		listView = (ListView) this.findViewById(R.id.list_wz);
		selectedText = (TextView) this.findViewById(R.id.txt_selected);
		// Html.fromHtml renders the count in a blue font span; it starts at 0.
		selectedText.setText(Html.fromHtml("己选择<font color='#0cb1ff'>"+selectedCount+"</font> 条待处理"));
	}

	private void toLoadData() {
		showProgress();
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
					params.put("id", carId);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"/restful/car/violation", params,
							activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						
						array = returnValue.getJSONArray("records");
						// Built fresh on every load, so earlier selections are not carried over.
						dataList = new ArrayList<HashMap<String, String>>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							HashMap<String, String> itemMap = new HashMap<String, String>();
							// optString with "" means every map holds all seven keys, never null
							// values.
							itemMap.put("selected", obj.optString("selected", ""));
							itemMap.put("location", obj.optString("location", ""));
							itemMap.put("time", obj.optString("time", ""));
							itemMap.put("score", obj.optString("score", ""));
							itemMap.put("amount", obj.optString("amount", ""));
							itemMap.put("scoreFee", obj.optString("scoreFee", ""));
							itemMap.put("serviceFee", obj.optString("serviceFee", ""));
							dataList.add(itemMap);
						}
						
						totalScore = returnValue.optString("totalScore");
						totalAmount = returnValue.optString("totalAmount");
						totalRows = returnValue.optString("totalRows");
						carNum = returnValue.optString("carNum");
						
						// Sent only after dataList and every total are assigned, so the handler
						// reads a complete set.
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}

	private void updateSelectText() {
		selectedText.setText(Html.fromHtml("己选择<font color='#0cb1ff'> "+selectedCount+"</font> 条待处理"));
	}
	
	public void toSelectAll(View view) {
			// The adapter is created only in the handler after a load, so null means there are no
			// rows yet.
			if (myViolAdapter == null) {// 列表未加载
				return;
			}
			for (int i = 0; i < dataList.size(); i++) {
				dataList.get(i).put("selected", "1");
			}
			
			// The count is set outright rather than added to. Example: five rows give five,
			// whatever was picked before.
			selectedCount = dataList.size();
			updateSelectText();
			
			
			myViolAdapter.notifyDataSetChanged();
	}
	
	public void toConfirm(View view) {
		if (myViolAdapter == null) {// 列表未加载
			return;
		}
		// Example: selected flags "1", "0", "1" put the first and third maps in this list.
		ArrayList<HashMap<String, String>> selectedDataList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < dataList.size(); i++) {
			HashMap<String, String> itemMap = dataList.get(i);
			if("1".equals(itemMap.get("selected"))) {
				selectedDataList.add(itemMap);
			}
		}
		Gson gson = new Gson();
        // Gson turns the list into a JSON array of objects, each carrying all seven string fields
        // of its row.
        final String jsonString = gson.toJson(selectedDataList);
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
					params.put("items", jsonString);
					params.put("carNum", carNum);
					
					
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/violOrder/add", params,
							activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						// Falls back to "" when the response has no orderId; the handler passes it
						// on unchanged.
						orderId = returnValue.optString("orderId","");
						
						
						
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
