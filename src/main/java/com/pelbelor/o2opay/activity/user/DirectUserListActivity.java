/*
 * Shows a paged list of direct users from restful/record/newDirectUser, filtered by the type,
 * vipType and agentRankId intent extras. toLoadData fetches page pageIndex on a worker thread,
 * parses it into curList and advances pageIndex; handler then appends curList to dataList on the
 * main thread. Pulling to refresh resets the list and page to 1, and the footer button loads the
 * next page. curList, dataList and pageIndex are shared between the worker threads and handler.
 */
package com.pelbelor.o2opay.activity.user;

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
import com.pelbelor.o2opay.adapter.UserListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DirectUserListActivity extends BaseActivity {
	private static final int HTTP_CONN_SUCCESS=1;
	private static final int HTTP_CONN_FAIL=2;
	/**
	 * The next page to request. It starts at 1, rises after each parsed response and is reset to 1
	 * by toReloadData.
	 */
	private int pageIndex=1;

	private PullToRefreshListView pullList;
	private FooterView footerView;
	
	private UserListAdapter adapter;
	
	/**
	 * Holds only the most recently fetched page; it is replaced on each request and read by
	 * handler.
	 */
	private ArrayList<HashMap<String,String>> curList=null; //临时保存数据
	private ArrayList<HashMap<String,String>> dataList=new ArrayList<HashMap<String, String>>(); //保存数据
	
	private ListView listView;
	
	private String url;
	
	private String type;
	private String vipType; //会员类型
	private String agentRankId; //代理级别ID
	
	/**
	 * Every message ends the pull-refresh animation and hides progress. HTTP_CONN_FAIL matches no
	 * case, so those two steps are all it does.
	 */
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
				// The footer is added after the first successful load and removed by toReloadData,
				// so it shows only while there is data.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}
				// Equal sizes mean dataList was empty before this page, as after toReloadData
				// replaced it, so a new adapter must be bound to the new list object. For example,
				// page 1 with 10 rows gives 10 == 10 and a new adapter; page 2 with 10 more gives
				// 20 != 10 and only a notify.
				if (dataList.size() == curList.size()) {
					adapter = new UserListAdapter(activity, dataList);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				break;

			}
		}

		
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directuser_list_activity);
		
		url="restful/record/newDirectUser";
		
		Intent intent = getIntent();		
		// A missing extra yields null, and that null is put into the request parameters as is.
		type=intent.getStringExtra("type");
		vipType=intent.getStringExtra("vipType");
		agentRankId=intent.getStringExtra("agentRankId");
		
		intViews();
		toLoadData();
	}
	
	
	private void intViews() {
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
	 	pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
	 	
		//初始化底部加载更多按钮
		footerView = new FooterView(activity);
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toLoadMoreData();
			}
		});

		// The footer and the item click listener are set on the ListView inside the
		// pull-to-refresh container.
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
	}
	
	
	
	private class PullToRefreshOnRefreshListener  implements PullToRefreshBase.OnRefreshListener{

		@Override
		public void onRefresh() {
			toReloadData();
		}
		
	}
	
	
	/**
	 * The old dataList object is dropped rather than cleared, which is why handler builds a new
	 * adapter for the first page that follows.
	 */
	private void toReloadData(){
		dataList=new ArrayList<HashMap<String,String>>();
		
		pageIndex = 1;
		// The footer is removed now and added back by handler once the first page arrives.
		if(listView.getFooterViewsCount()!=0) listView.removeFooterView(footerView);
		
		toLoadData();
	}
	
	/**
	 * Relies on pageIndex having already been advanced by the previous successful load.
	 */
	private void toLoadMoreData(){
		toLoadData();
	}
	
	private void toLoadData()
	{
		showProgress();
		new Thread()
		{
			public void run()
			{
				try
				{
					SharedPreferences preferences  = PreferenceManager.getDefaultSharedPreferences(activity);
				
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					
					HashMap<String, Object> params = new HashMap<String, Object>();//设置参数
					// pageIndex is read on the worker thread at the moment the request is built.
					params.put("page", pageIndex);					
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("type", type);
					params.put("vipType", vipType);
					params.put("agentRankId", agentRankId);
					
					HashMap<String, Object> resultMap=HttpUtils.post(url, params, activity);
					
					if (isSuccessResponse(resultMap))
					{					
							JSONObject jsonObject  = (JSONObject)resultMap.get("json");
							
							JSONArray curArray=jsonObject.getJSONArray("returnValue");
							
							curList=new ArrayList<HashMap<String,String>>();
							if(curArray!=null)
							{
								for(int i=0;i<curArray.length();i++){
									JSONObject obj = curArray.getJSONObject(i);
	                                
	                     	        HashMap<String, String> itemMap = new HashMap<String, String>();
	                     	       itemMap.put("realName", obj.optString("realName", ""));
	                       	        itemMap.put("account", obj.optString("account", ""));
	                       	        itemMap.put("status", obj.optString("status", ""));
	                     	        itemMap.put("realName", obj.optString("realName", ""));
	                     	        itemMap.put("regDateTime", obj.optString("regDateTime", ""));
	                     	        itemMap.put("authDate", obj.optString("authDate", ""));
	                       	        itemMap.put("authTime", obj.optString("authTime", ""));
	                     	        curList.add(itemMap);
								}
								
								// Advances even when the page has no rows, so a later load asks
								// for the page after it.
								pageIndex++;
							}
							
							handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
					else
					{
						handler.sendEmptyMessage(HTTP_CONN_FAIL);
					}
					
				} catch (Exception e) {
					// The base handler reports the error, and handler still gets HTTP_CONN_FAIL so
					// the refresh animation and progress indicator stop.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
					handler.sendEmptyMessage(HTTP_CONN_FAIL);
				}
			}
		}.start();
	}
	
	
	private class ListViewOnItemClickListener  implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}
}
