/*
 * Shows the user's push messages as a paged list. Each toLoadData call posts the current pageIndex
 * on a worker thread, parses that page into curList and advances pageIndex. The main-thread
 * handler then appends curList to dataList and either builds the adapter or refreshes it.
 * Pull-to-refresh resets dataList and pageIndex and removes the footer before loading page 1
 * again, while a footer tap loads the next page. Tapping an item opens the message in WebActivity
 * by its msgId.
 */
package com.pelbelor.o2opay.activity.jpush;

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
import com.pelbelor.o2opay.activity.WebActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.PushMsgListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushMsgListActivity extends BaseActivity {

	private final static int HTTP_CONN_SUCCESS = 0x01;
	/** the error is shown by baseHandler; this only ends the refresh */
	private final static int HTTP_CONN_FAIL = 0x02;
	 
	private String url;
	/**
	 * The next page to request: it starts at 1, advances only after a page parses, and is reset by
	 * toReloadData.
	 */
	private int pageIndex = 1; 
	private PushMsgListAdapter adapter;
	private PullToRefreshListView pullList;
	private ListView listView;
	private FooterView footerView;
	
	/**
	 * The page most recently parsed, written on the worker thread and read by the handler.
	 */
	private ArrayList<HashMap<String, String>> curList = null; 
	/**
	 * All rows loaded so far, backing the adapter; toReloadData swaps in a new list rather than
	 * clearing this one.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pushmsg_list_activity); 
		// Views are set up first because the handler uses listView and pullList.
		intViews();
		toLoadData();
	}

	/**
	 * 初始化各视图控件,并指定各控件的事件监护器
	 */
	private void intViews() {
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		// 点击底部加载更多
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
	 * 从服务器获取后台数据,并重新翻到第一页
	 */
	private void toReloadData() {
		// A fresh list makes the handler's size check match on the next success, so a new adapter
		// is built for page 1.
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1; 
		// The footer comes back only after the next successful load.
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}
	
		toLoadData();
	}

	/**
	 * 当点击加载按钮时,加载更多数据
	 */
	private void toLoadMoreData() { 
		// Loads whatever page pageIndex points to after the last success.
		toLoadData();
	}
	 

	/**
	 * 从服务器获取网络数据,并填充UI
	 */
	private void toLoadData() {
		// Paired with hideProgress in the handler, which every outcome reaches.
		showProgress();
		Thread thread = new Thread() { 
			public void run() {
				try { 
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN", ""); 
					String userId = sharedPrefs.getString("USER_ID", "");
					 
					HashMap<String, Object> params = new HashMap<String, Object>();  
					// pageIndex is read on the worker thread when the request is built.
					params.put("page", pageIndex);  
					params.put("userId", userId);    
					params.put("accessToken", accessToken);  
					HashMap<String, Object> resultMap = HttpUtils.post("restful/cms/msglist", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject resultJson = (JSONObject) resultMap.get("json"); 
						JSONArray curArray = resultJson.getJSONArray("returnValue"); 
						curList = new ArrayList<HashMap<String, String>>(); 
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) { 
								JSONObject obj = curArray.getJSONObject(i);  
								HashMap<String, String> itemMap = new  HashMap<String, String> ();
								itemMap.put("title", obj.optString("title", ""));
								itemMap.put("createTime", obj.optString("createTime", ""));
								itemMap.put("msgId", obj.optString("msgId", ""));
								curList.add(itemMap);
							}
							// Advances even for an empty page; for example, page 1 with 10 items
							// leaves pageIndex at 2.
							pageIndex++;
						} 
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					} else {
						handler.sendEmptyMessage(HTTP_CONN_FAIL);
					}
				} catch (Exception e) {
					// Both messages go out: baseHandler shows the error and HTTP_CONN_FAIL ends
					// the refresh spinner.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					handler.sendEmptyMessage(HTTP_CONN_FAIL);
				}
			}
		};
		thread.start();
	}

	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The refresh spinner is stopped on every message this handler gets: a loaded page, or a
			// failed load whose error baseHandler shows.
			if (pullList != null) {
				pullList.onRefreshComplete();
			} 
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS: 
				for (int i = 0; i < curList.size(); i++) { 
					HashMap<String, String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				// The footer is added after the first success and stays until a reload removes it.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}
				// 如果dataList的总数与curList.size()相同,说明是第一次加载
				if (dataList.size() == curList.size()) {
					adapter = new PushMsgListAdapter(activity, dataList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				} 
				break; 
			default:
				break;
			}
		};
	}; 
	
	/**
	 * 当用户点击某个项时,跳转到消息详情页面
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try { 
				// The code treats position as one past the dataList index; a position outside the
				// data throws and is caught below.
				HashMap<String, String> itemMap = dataList.get(position-1);   
				Intent intent = new Intent(activity, WebActivity.class);
				// The detail URL is HttpUtils.URL_WEB plus the message path plus the item's msgId.
				intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/pushMsg/" + itemMap.get("msgId"));
				intent.putExtra("title", "消息中心");
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 

	/**
	 * 接收下拉刷新的消息,重写数据
	 */
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() { 
			// Pulling down always restarts from page 1.
			toReloadData();
		}
	}
}
