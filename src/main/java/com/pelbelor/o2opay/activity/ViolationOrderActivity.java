/*
 * Pages through the user's violation orders, filtered by category tab, with pull-to-refresh and a
 * load-more footer. Each load posts pageIndex, the credentials and sType on a background thread,
 * parses the returnValue array into maps held in curList, and advances pageIndex. The main-thread
 * handler appends curList to dataList and then either creates the adapter or refreshes it. A
 * reload, started by a pull or a tab change, resets dataList, pageIndex and the footer before
 * requesting page 1.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.ViolationOrderAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViolationOrderActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS = 1;

	/**
	 * Title and indicator line of the currently selected tab; categoryClick dims them when another
	 * tab is picked.
	 */
	private View preLineView;
	private TextView preTitleTxt;
	
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private ListView listView;
	
	private ViolationOrderAdapter adapter;
	
	private String url;
	/**
	 * Holds null until categoryClick sets it to "1", "2" or "3", so the first load posts a null
	 * sType.
	 */
	private String sType;
	
	/**
	 * Number of the next page to request; it starts at 1 and rises after every parsed page, even
	 * an empty one.
	 */
	private int pageIndex = 1;
	/**
	 * The page just parsed on the load thread; the handler appends it to dataList.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viol_order_activity);
		url="restful/car/orderList";
		intViews();
		toLoadData();
	}

	private void intViews() {
		preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
		preLineView = findViewById(R.id.view_c_line);
		
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		footerView = new FooterView(activity);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	/**
	 * A new list is made instead of clearing the old one. After the first page the handler then
	 * sees dataList.size() equal to curList.size() and builds a fresh adapter. Example: after two
	 * pages of 10, a reload gives 10 == 10, so a new adapter replaces the old one.
	 */
	private void toReloadData() {
		dataList = new ArrayList<HashMap<String,String>>();
		pageIndex = 1;
		// The footer is removed here; the handler adds it back once the first page arrives.
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
		toLoadData();
	}

	/**
	 * Requests the page in pageIndex, which the previous load already advanced.
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");

					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("sType", sType);
					HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);

					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONArray curArray = json.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String, String>>();
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("orderId", obj.optString("orderId",""));
								itemMap.put("carNum", obj.optString("carNum",""));
								itemMap.put("sn", obj.optString("sn",""));
								itemMap.put("dateTime", obj.optString("dateTime",""));
								itemMap.put("totalScore", obj.optString("totalScore",""));
								itemMap.put("totalAmount", obj.optString("totalAmount",""));
								itemMap.put("status", obj.optString("status",""));
								itemMap.put("statusName", obj.optString("statusName",""));
								curList.add(itemMap);
							}
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onRefreshComplete runs for every message so the pull header collapses after each
			// load.
			if (pullList != null) {
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
				case HTTP_CONN_SUCCESS:
					// Example: page 1 with 10 rows gives dataList 10 == curList 10, so a new
					// adapter is built; page 2 with 10 rows gives 20 vs 10, so only
					// notifyDataSetChanged runs. An empty first page gives 0 == 0 and still builds
					// an adapter.
					for (int i = 0; i < curList.size(); i++) {
						HashMap<String, String> itemMap = curList.get(i);
						dataList.add(itemMap);
					}
					if (listView.getFooterViewsCount() <= 0) {
						listView.addFooterView(footerView);
					}
					// First page: create the adapter; later pages only refresh it
					if(dataList.size()==curList.size()){
					adapter = new ViolationOrderAdapter(activity, dataList);
					listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
									int position, long arg3) {
								// position is shifted by one for the pull-to-refresh header
								HashMap<String, String> itemMap = dataList.get(position-1);
								String status=itemMap.get("status");
								String orderId=itemMap.get("orderId");
								// Only the "WAIT" status leads to the payment screen; every other
								// status, including "", opens the detail screen.
								if("WAIT".equals(status)){
									Intent intent=new Intent(ViolationOrderActivity.this,ViolOPayActivity.class);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
								}else{
									Intent intent=new Intent(ViolationOrderActivity.this,VODetailActivity.class);
									intent.putExtra("orderId", orderId);
									startActivity(intent);
								}
								
							}
						});
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};
	
	/**
	 * Expects the clicked view to be a RelativeLayout whose child 0 is the tab title and child 1
	 * its indicator line. Tags "101", "102" and "103" map to sType "1", "2" and "3"; any other tag
	 * leaves sType unchanged but still reloads.
	 */
	public void categoryClick(View v){
		if(!CommonUtils.isFastDoubleClick()){
		RelativeLayout layout = (RelativeLayout) v;
		TextView textView = ((TextView) layout.getChildAt(0));
		View lineView = layout.getChildAt(1);
		
		textView.setTextColor(getResources().getColor(R.color.common_yellow));
		lineView.setVisibility(View.VISIBLE);

		// Skipped when the same tab is clicked again, so the highlight just applied is not undone.
		if (preTitleTxt != textView) {
			preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
			preLineView.setVisibility(View.GONE);
		}
		
		String tag = String.valueOf(v.getTag());
		if("101".equals(tag)){
			sType="1";
		}else if("102".equals(tag)){
			sType="2";
		}else if("103".equals(tag)){
			sType="3";
		}
		toReloadData();
		// Updated after the reload starts, so the next click knows which tab to dim.
		preTitleTxt = textView;
		preLineView = lineView;
		}
	}

	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			toReloadData();
		}
	}
	
	/**
	 * Its body is empty; the handler replaces it with a working listener when it creates the
	 * adapter.
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
		}
	}

}
