/*
 * Shows the user's credit-card check records as a paged pull-to-refresh list and opens a tapped
 * record's report in WebChromeActivity. toLoadData fetches page pageIndex on a worker thread into
 * curList and posts HTTP_CONN_SUCCESS, and handler appends curList to dataList on the main thread,
 * then either creates the adapter or notifies it. Pull-to-refresh resets dataList and pageIndex
 * through toReloadData, and tapping the footer fetches the next page. A non-success response or an
 * exception posts 201, which only ends the refresh and hides progress.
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

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.CardEvalListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardevalListActivity extends BaseActivity {
	private PullToRefreshListView pullList;

	private ListView listView;

	private FooterView footerView;
	/**
	 * Next page to request; it starts at 1 and advances only after a successful response.
	 */
	private int pageIndex = 1;
	/**
	 * Holds only the latest page; written on the worker thread and read by handler.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	/**
	 * All rows loaded so far, the list the adapter shows and the one item clicks index into.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private CardEvalListAdapter adapter;
	private static final int HTTP_CONN_SUCCESS = 1;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardeval_list_activity);
		getIntent();
		intViews();

		toLoadData();
	}

	private void intViews() {
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		footerView = new FooterView(activity);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}

	/**
	 * A fresh dataList makes the next success see equal sizes and set a new adapter; the footer is
	 * removed so it is added again only after a successful load.
	 */
	private void toReloadData() {
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1;
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
		toLoadData();
	}

	/**
	 * pageIndex already points past the last loaded page, so this fetches the following one and
	 * handler appends it.
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager
							.getDefaultSharedPreferences(activity);
					final String accessToken = preferences.getString(
							"ACCESS_TOKEN", "");
					final String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/record/cardeval", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONArray curArray = ((JSONObject) resultMap.get("json"))
								.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String, String>>();
						if (null != curArray) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("cardNumber",
										obj.optString("cardNumber", ""));
								itemMap.put("createTime",
										obj.optString("createTime", ""));
								itemMap.put("reportUrl",
										obj.optString("reportUrl", ""));
								curList.add(itemMap);
							}
							// Example: after page 1 loads, pageIndex becomes 2, so the next footer
							// tap requests page 2.
							++pageIndex;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					} else {
						// 201 has no case in handler, so it only stops the refresh indicator and
						// hides progress.
						handler.sendEmptyMessage(201);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					// baseHandler reports the network error, and the 201 message still ends the
					// refresh and progress.
					handler.sendEmptyMessage(201);
				}
			};
		}.start();
	}

	private class PullToRefreshOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			toReloadData();
		}
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != pullList) {
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				for (int i = 0; i < curList.size(); i++) {
					HashMap<String, String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				// The footer is added once, on the first success, and removed only by
				// toReloadData.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}
				// dataList only equals the new page when it was empty before, i.e. the first load
				if (dataList.size() == curList.size()) {
					adapter = new CardEvalListAdapter(activity, dataList);
					listView.setAdapter(adapter);
					return;
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {

				// List position p maps to dataList index p-1, so position 1 opens the first
				// record's reportUrl; a position with no record throws and is caught below.
				String url = dataList.get(position - 1).get("reportUrl");
				Intent intent = new Intent(activity,
						WebChromeActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", "检测报告");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
