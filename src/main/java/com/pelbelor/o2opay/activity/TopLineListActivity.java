/*
 * Shows a paged list of articles and opens the tapped one in WebChromeActivity. toLoadData posts
 * the page number and credentials to "restful/cms/top-line" on a background thread and keeps the
 * parsed page in curList. It then messages handler, which appends that page to dataList on the
 * main thread. Pull-to-refresh restarts at page 1 through toReloadData. The footer view loads the
 * next page. Clicks fall back to an article URL built from articleId when an item has no link.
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
import com.pelbelor.o2opay.adapter.TopLineListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 头条列表页面
 */
public class TopLineListActivity extends BaseActivity {

	/**
	 * The page the next request asks for. It is reset to 1 on refresh and raised on the loader
	 * thread once a page has been parsed.
	 */
	private int pageIndex=1;
	private static final int HTTP_CONN_SUCCESS = 1;
	
	
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private TopLineListAdapter adapter;
	private ListView listView;
	
	private String url;
	
	/**
	 * curList is the page just fetched, written by the loader thread and read by the handler.
	 * dataList is every page shown so far and is owned by the adapter once the adapter is created.
	 */
	private ArrayList<HashMap<String,String>> curList = null;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();

	/**
	 * Runs on the main thread. The refresh animation and progress indicator are stopped for any
	 * message; only HTTP_CONN_SUCCESS changes the list.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (pullList != null) {
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				for (int i = 0;i<curList.size();i++) {
					HashMap<String,String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				
				// The footer is attached after the first page arrives and detached again by
				// toReloadData.
				if(listView.getFooterViewsCount() <= 0 ){
					listView.addFooterView(footerView);
				}
				
				// Equal sizes mean dataList held nothing before this page. For example, 8 new
				// items after a reset give 8 == 8 and a new adapter, and the next 8 give 16 != 8
				// and only a notify.
				if(dataList.size() == curList.size()){
					//第一次加载数据
					adapter = new TopLineListAdapter(activity,dataList);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topline_list_activity);

		getIntent();
		intViews();
		toLoadData();
	}
	
	private void intViews(){
		pullList = (PullToRefreshListView)findViewById(R.id.pl_data);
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
	
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		@Override
		public void onRefresh() {
			toReloadData();
		}
	}
	
	/**
	 * The order matters: a fresh dataList and page 1 make the next success a first load, and
	 * removing the footer lets the handler add it back.
	 */
	private void toReloadData() {
		dataList = new ArrayList<HashMap<String,String>>();
		pageIndex = 1;
		if (listView.getFooterViewsCount() != 0) {
			listView.removeFooterView(footerView);
		}

		toLoadData();
	}
	
	private void toLoadMoreData() {
		toLoadData();
	}
	
	/**
	 * The request runs off the main thread, and its result comes back only through handler or
	 * baseHandler.
	 */
	private void toLoadData(){
		showProgress();
		
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {  
					// Empty strings are sent when the user id or token has not been stored.
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					HashMap<String,Object> resultMap = HttpUtils.post("restful/cms/top-line", params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject jsonObject = (JSONObject) resultMap.get("json");
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String,String>>();
						if(curArray!=null){
							for (int idx = 0; idx < curArray.length(); idx++) {
								JSONObject obj = curArray.getJSONObject(idx);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								// optString with "" means a missing field is stored as an empty
								// string, never null.
								itemMap.put("articleId", obj.optString("articleId",""));
								itemMap.put("articleTitle", obj.optString("articleTitle",""));
								itemMap.put("linkUrl", obj.optString("linkUrl",""));
								curList.add(itemMap);
							}
							// Advanced only here, after parsing, so a failed request leaves the
							// page number unchanged.
							pageIndex++;
						}
						// Sent only for a successful response; on failure, isSuccessResponse has the
						// base handler hide the progress indicator.
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS); 
					}
				}catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				} 
			};
		}.start();
	}
	
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			try {
				  // position - 1 maps a row to dataList: position 1 is the first item. Other
				  // positions throw and are caught below.
				  HashMap<String, String> itemMap = dataList.get(position-1);
				  
				  String url = itemMap.get("linkUrl");
				  
				  // Example: with linkUrl "" and articleId "42" the URL becomes URL_WEB +
				  // "restful/cms/article/42".
				  if(url == null || url.equals("")){
					  url = HttpUtils.URL_WEB + "restful/cms/article/" +itemMap.get("articleId");
				  }
				  
				  Intent intent = new Intent(activity, WebChromeActivity.class);
			      intent.putExtra("url", url);
			      // The page title is the article's own title.
			      intent.putExtra("title", itemMap.get("articleTitle"));
			      startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
