/*
 * Shows a paged list of items for the bank given by the "bankId" intent extra and opens the tapped
 * item's link in OutsideWebActivity. toLoadData posts the current page number, credentials and
 * bankId to "restful/bank/bankSkill" on a background thread and stores the parsed page in curList.
 * The thread then messages handler, which appends that page to dataList on the main thread and
 * refreshes the list. Pull-to-refresh calls toReloadData, which starts over at page 1. A tap on
 * the footer view loads the next page.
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
import com.pelbelor.o2opay.adapter.TejqListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提额攻略列表页面
 */
public class TejqListActivity extends BaseActivity {

	/**
	 * Next page to request. It starts at 1, toReloadData resets it, and the loader thread raises
	 * it only after a page has been parsed, so a failed load asks for the same page again.
	 */
	private int pageIndex=1;
	private static final int HTTP_CONN_SUCCESS = 1;
	
	/**
	 * Null if the extra is absent; it is sent unchanged with every request.
	 */
	private String bankId;
	
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private TejqListAdapter adapter;
	private ListView listView;
	
	private String url;
	
	/**
	 * curList holds only the latest page and is replaced by the loader thread before it sends
	 * HTTP_CONN_SUCCESS. dataList gathers every page and is the list the adapter shows.
	 */
	private ArrayList<HashMap<String,String>> curList = null;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();

	/**
	 * Built on the main thread, so messages are handled there. Every message ends the pull
	 * animation and hides the progress indicator before the switch, so what = 201 does only that.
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
				
				// The footer is the "load more" control and is added once, after the first
				// successful page.
				if(listView.getFooterViewsCount() <= 0 ){
					listView.addFooterView(footerView);
				}
				
				// After a reset dataList is empty. A first page of 10 gives 10 == 10 and a new
				// adapter, and a second page gives 20 != 10, so the adapter is only notified. An
				// empty first page also matches (0 == 0).
				if(dataList.size() == curList.size()){
					//第一次加载数据
					adapter = new TejqListAdapter(activity,dataList);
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
		setContentView(R.layout.tejq_list_activity);
		
		bankId=getIntent().getStringExtra("bankId");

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
	 * dataList must be a new, empty list before the load, so the handler treats the next page as a
	 * first load.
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
	 * showProgress here is balanced by hideProgress in the handler, which the thread reaches
	 * through one of its messages.
	 */
	private void toLoadData(){
		showProgress();
		
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {  
					// Missing preferences are sent as empty strings.
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("bankId", bankId);
					
					HashMap<String,Object> resultMap = HttpUtils.post("restful/bank/bankSkill", params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject jsonObject = (JSONObject) resultMap.get("json");
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String,String>>();
						if(curArray!=null){
							for (int idx = 0; idx < curArray.length(); idx++) {
								JSONObject obj = curArray.getJSONObject(idx);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("title", obj.optString("title",""));
								itemMap.put("linkUrl", obj.optString("linkUrl",""));
								curList.add(itemMap);
							}
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS); 
					} else {
						// isSuccessResponse has shown the error; this ends the refresh.
						handler.sendEmptyMessage(201);
					}
				}catch (Exception e) {
					// Any exception, including a missing "returnValue", is shown by the base
					// class handler with what = 201 and ends the refresh here.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					handler.sendEmptyMessage(201);
				} 
			};
		}.start();
	}
	
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			try {
				  // Row positions run one ahead of dataList: position 1 is index 0. A position
				  // outside dataList throws and is caught below.
				  HashMap<String, String> itemMap = dataList.get(position-1);
	              Intent intent = new Intent(activity, OutsideWebActivity.class);
			      // Empty when the item had no "linkUrl".
			      intent.putExtra("url", itemMap.get("linkUrl"));
			      intent.putExtra("title", "提额攻略");
			      startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
