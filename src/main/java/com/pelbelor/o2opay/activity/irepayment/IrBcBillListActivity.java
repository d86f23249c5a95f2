/*
 * Lists bill records page by page in a pull-to-refresh list. Each load calls HttpUtils.post on a
 * worker thread with the current pageIndex, parses the returnValue array into string maps held in
 * curList, and posts a message. The handler appends curList to dataList and either creates the
 * adapter or refreshes it. Pulling down resets dataList and pageIndex to 1 before loading, while a
 * click on the footer view loads the next page onto the existing list.
 */
package com.pelbelor.o2opay.activity.irepayment;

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
import com.pelbelor.o2opay.adapter.IrPlanPreListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class IrBcBillListActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS = 1;
	/** the error is shown by baseHandler; this only ends the refresh */
	private static final int HTTP_CONN_FAIL = 2;
	/**
	 * This is the next page to request. It starts at 1, the worker advances it after a page is
	 * parsed, and toReloadData resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Holds only the most recent page and is replaced by each load; the handler reads it after the
	 * worker posts HTTP_CONN_SUCCESS.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	private PullToRefreshListView pullList;
	private ListView listView;
	private FooterView footerView;
	private IrPlanPreListAdapter adapter;
	private String url;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The refresh and the progress indicator end for every message, success or failure.
			if (pullList != null)
				pullList.onRefreshComplete();
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				for (int i = 0; i < curList.size(); i++) {
					HashMap<String, String> item = curList.get(i);
					dataList.add(item);
				}
				// The footer is added once here and removed by toReloadData, so the load-more
				// trigger appears only after at least one page has arrived.
				if (listView.getFooterViewsCount() <= 0)
					listView.addFooterView(footerView);
				// Sizes match only when dataList held nothing before this page, which is the first
				// page after start or a reload, so a new adapter is bound to the new dataList. For
				// example, page 1 brings 10 items and dataList 10 equals curList 10, so an adapter
				// is created; page 2 brings 10, dataList 20 differs from 10, so
				// notifyDataSetChanged runs.
				if (dataList.size() == curList.size()) {
					adapter = new IrPlanPreListAdapter(activity, dataList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_bill_list_activity);
		intViews();
		toLoadData();
	}

	private void intViews() {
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
	 * Row clicks are accepted but do nothing.
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		public void onRefresh() {
			toReloadData();
		}
	}

	private void toReloadData() {
		// A new list object is used rather than clear(), so the old adapter keeps its old list
		// until the first page arrives and the size check in the handler binds a new adapter.
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1;
		// The footer is removed so that it is added again only when data returns.
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
		toLoadData();
	}

	/**
	 * Uses pageIndex as the previous load left it, so it requests the following page without
	 * resetting dataList.
	 */
	private void toLoadMoreData() {
		toLoadData();
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");
					HashMap<String, Object> requestParams = new HashMap<String, Object>();
					// pageIndex is read on the worker thread at the time of the request.
					requestParams.put("page", pageIndex);
					requestParams.put("userId", userId);
					requestParams.put("accessToken", accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/cbdrepayplan/billlist", requestParams,
							activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONArray curArray = json
								.getJSONArray("returnValue");
						// A fresh curList is built per response so the handler never sees items
						// from an earlier page.
						curList = new ArrayList<HashMap<String, String>>();
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> item = new HashMap<String, String>();
								item.put("rType", obj.optString("rType"));
								item.put("statusName", obj.optString("statusName"));
								item.put("amount", obj.optString("amount"));
								item.put("dateTime", obj.optString("dateTime"));
								curList.add(item);
							}
							// pageIndex advances only after a page parses; if an exception is
							// thrown before this line, the same page is requested again next time.
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					} else {
						// Ends the refresh without changing the list when the response is not a
						// success.
						handler.sendEmptyMessage(HTTP_CONN_FAIL);
					}
				} catch (Exception e) {
					// Failures are reported through baseHandler with code 201; this class's
					// handler ends the refresh.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					handler.sendEmptyMessage(HTTP_CONN_FAIL);
				}
			}
		}.start();
	}
}
