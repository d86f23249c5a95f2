/*
 * Shows a paged list of transaction records split into tabs; each tab sets the endpoint and a
 * transferWay code. toLoadData captures the current dataList, fetches a page on a background
 * thread and hands the page to handler together with that list. The handler appends the page on
 * the main thread only if the list is still current, so pages from an earlier tab or refresh are
 * dropped. categoryClick switches the tab's colors and endpoint, then reloads from page 1.
 * Pull-to-refresh and the footer view reuse the same loader.
 */
package com.pelbelor.o2opay.activity;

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
import com.pelbelor.o2opay.adapter.TradeListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 交易记录页面
 */
public class TradeListActivity extends BaseActivity {

	/**
	 * The next page to request. Unlike the other lists it is raised in the handler, and only for a
	 * page that is kept.
	 */
	private int pageIndex=1;
	/**
	 * Null until a tab is chosen, so the first load sends a null transferWay.
	 */
	private String transferWay;
	private static final int HTTP_CONN_SUCCESS = 1;
	/**
	 * The currently highlighted tab's title and underline. They start as the views found in
	 * intViews and are updated after each categoryClick.
	 */
	private TextView preTitleTxt;
	private View preLineView;
	
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private TradeListAdapter adapter;
	private ListView listView;
	
	/**
	 * The endpoint path for the next request. It starts as the payment records, and categoryClick
	 * replaces it.
	 */
	private String url;
	
	private ArrayList<HashMap<String,String>> curList = null;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();

	/**
	 * Runs on the main thread. The progress indicator and pull animation are stopped even when the
	 * page is later dropped.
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
				// msg.obj: the list the load was started for and its page; a category switch or
				// refresh since has replaced dataList, so that page is dropped
				Object[] answer = (Object[]) msg.obj;
				// This compares identities. For example, if a load for tab 101 is in flight when
				// tab 102 is tapped, toReloadData has already replaced dataList, so the 101 page
				// is ignored and pageIndex stays 1.
				if (answer[0] != dataList) {
					break;
				}
				curList = (ArrayList<HashMap<String,String>>) answer[1];
				pageIndex++;
				for (int i = 0;i<curList.size();i++) {
					HashMap<String,String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				
				if(listView.getFooterViewsCount() <= 0 ){
					listView.addFooterView(footerView);
				}
				
				// After a reset, a kept first page of 10 gives 10 == 10 and a new adapter over
				// dataList; later pages only notify it.
				if(dataList.size() == curList.size()){
					//第一次加载数据
					adapter = new TradeListAdapter(activity,dataList);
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
		setContentView(R.layout.trade_list_activity);
		
		url = "restful/record/payment";
		intViews();
		toLoadData();
	}

	private void intViews(){
		preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
		preLineView = findViewById(R.id.view_c_line);
		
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
	 * Replacing dataList also makes any load still in flight stale for the handler's check.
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
	
	private void toLoadData(){
		showProgress();
		// Captured on the main thread before the thread starts, so the handler can tell whether
		// dataList has been replaced in the meantime.
		final ArrayList<HashMap<String,String>> target = dataList;
		
		new Thread() {
			@SuppressWarnings("unchecked")
			public void run() {
				try {  
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String,Object> params = new HashMap<String, Object>();
					// pageIndex and transferWay are read when the thread runs, not when toLoadData
					// is called.
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("transferWay", transferWay);
					
					// url is whatever categoryClick last chose, or the payment records by default.
					HashMap<String,Object> resultMap = HttpUtils.post(url, params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject jsonObject = (JSONObject) resultMap.get("json");
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						// This is a new list for each request, so a late page never overwrites
						// another request's data.
						ArrayList<HashMap<String,String>> page = new ArrayList<HashMap<String,String>>();
						if(curArray!=null){
							for (int idx = 0; idx < curArray.length(); idx++) {
								JSONObject obj = curArray.getJSONObject(idx);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("remarks", obj.optString("remarks",""));
								itemMap.put("amount", obj.optString("amount",""));
								itemMap.put("date", obj.optString("date",""));
								itemMap.put("time", obj.optString("time",""));
								itemMap.put("type", obj.optString("type",""));
								itemMap.put("status", obj.optString("status",""));
								page.add(itemMap);
							}
						}
						// msg.obj pairs the captured list with the parsed page; the handler reads
						// them as answer[0] and answer[1].
						handler.obtainMessage(HTTP_CONN_SUCCESS, new Object[] {target, page}).sendToTarget(); 
					}
				}catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				} 
			};
		}.start();
	}
	
	
	/**
	 * Switches tabs. The view must be a RelativeLayout whose first child is the title TextView and
	 * whose second child is the underline, with a tag that selects the endpoint.
	 */
	public void categoryClick(View view) {
		// Rapid repeat taps are ignored, so two reloads are not started back to back.
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		
		RelativeLayout itemView = (RelativeLayout)view;
		TextView titleTxt = (TextView) itemView.getChildAt(0);
		View lineView = itemView.getChildAt(1);
		titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
		lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
		
		// The tab that was selected before goes back to the normal colors, unless the same tab
		// is tapped again.
		if (preTitleTxt != titleTxt) {
			preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
			preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
		}
		
		String tag = String.valueOf(view.getTag());
		// Tag 101 is the only one using the payment endpoint. Example: tag "105" selects the
		// withdraw endpoint with transferWay "2". An unmatched tag keeps the previous url and
		// transferWay but still reloads.
		if("101".equals(tag)){
			url = "restful/record/payment";
			transferWay="1";
		}else if("102".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="3";
		}else if("103".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="5";
		}
		else if("105".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="2";
		}
		else if("106".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="1";
		}
		else if("107".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="9";
		}
		
		else if("108".equals(tag)){
			url = "restful/record/withdraw";
			transferWay="11";
		}
		
		// Reloading before the tab fields are updated is harmless, because the load uses only url
		// and transferWay.
		toReloadData();
		preTitleTxt=titleTxt;
		preLineView=lineView;
	}
	
	/**
	 * Row taps are accepted but have no effect.
	 */
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
		}
	}
	
}
