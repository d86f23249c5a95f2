/*
 * Shows bill entries page by page. Each request sends the current page number and parses the page
 * into curList on a worker thread, and the handler appends it to dataList on the main thread. The
 * first page after start or refresh builds a new adapter, and later pages only notify it. A tap on
 * the footer loads the next page, and pull-to-refresh starts again from page 1 with a fresh list
 * and no footer. Every handler message ends the refresh animation and hides the progress dialog.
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

/**
 * 账单列表
 */
public class IrBillListActivity extends BaseActivity {

	private PullToRefreshListView pullList;
	private FooterView footerView;
	private ListView listView;
	
	/** 当前页面页码 */ 
	private int pageIndex = 1;
	/** 请求的URL */
	private String url;
	/** 当前返回数据 */
	private ArrayList<HashMap<String, String>> curList = null;
	/** 数据列表 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	/** 适配器 */
    private IrPlanPreListAdapter adapter;
    
	/** 获取数据成功 */
	private static final int HTTP_CONN_SUCCESS = 1;
	/** 获取数据失败: the error is shown by baseHandler, this only ends the refresh */
	private static final int HTTP_CONN_FAIL = 2;
    
    
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        	if(pullList != null) 
        		pullList.onRefreshComplete();
        	hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:
                	// Appends the page just fetched to the rows already shown.
                	for(int i = 0; i < curList.size(); i++) {
                		// curList was assigned by the worker before this message was sent, so it
                		// holds exactly the page just fetched.
                		HashMap<String, String> itemMap = curList.get(i);
                		dataList.add(itemMap);
                	}
                	// The footer is added on the first success only; the count check keeps it from
                	// being added twice.
                	if(listView.getFooterViewsCount() <= 0) 
                		listView.addFooterView(footerView);
                	// The sizes match only when dataList was empty before this page, which marks a
                	// first page. Example: a first page of 10 gives 10 and 10, so a new adapter is
                	// made; a second page of 10 gives 20 against 10, so only notifyDataSetChanged
                	// runs.
                	if(dataList.size() == curList.size()) {
                		adapter = new IrPlanPreListAdapter(activity, dataList);
                		listView.setAdapter(adapter);
                	} else {
                		adapter.notifyDataSetChanged();
                	}
                	break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 指定布局
        setContentView(R.layout.ir_bill_list_activity);

        // 初始化控件
        intViews();
        toLoadData();
    }
    
    /**
     * 初始化控件
     */
    private void intViews() {
    	pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
        
        // One footer instance is reused: it is removed on refresh and added again after the next
        // success.
        footerView = new FooterView(activity);
    	footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
    	
        // The inner ListView is where the footer, the adapter and the item listener attach.
        listView = pullList.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());
    }
    
    private void toReloadData() {
    	// A new list object is used rather than clearing the old one, so the old adapter keeps its
    	// rows until the first page replaces the adapter.
    	dataList = new ArrayList<HashMap<String, String>>();
    	pageIndex = 1;
    	// Removing the footer lets the first-page success add it back.
    	if(listView.getFooterViewsCount() != 0)
    		listView.removeFooterView(footerView);
    	toLoadData();
    }
    
    /**
     * 加载更多
     */
    private void toLoadMoreData() {
	    // Uses pageIndex as left by the last success, so a failed load repeats the same page.
	    toLoadData();
    }
    
    private void toLoadData() {
        showProgress();
        new Thread() {

            @Override
            public void run() {
                try {
                    // Token and user id are read from preferences on each request rather than
                    // cached.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    // pageIndex starts at 1 and grows by one after each page that parses. Example:
                    // after the first load it is 2, so a footer tap requests page 2.
                    params.put("page", pageIndex);
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/repayplan/billlist", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONArray curArray = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");
                        
                        /*
                         * 判断数据状态
                         */
                        curList = new ArrayList<HashMap<String, String>>();
                        if (curArray != null) {
                            for(int i = 0; i < curArray.length(); i++) {
                            	JSONObject obj = curArray.getJSONObject(i);
                            	HashMap<String, String> itemMap = new HashMap<String, String>();
                            	itemMap.put("rType", obj.optString("rType"));
                            	itemMap.put("statusName", obj.optString("statusName"));
                            	itemMap.put("amount", obj.optString("amount"));
                            	itemMap.put("dateTime", obj.optString("dateTime"));
                                curList.add(itemMap);
                            }
                            // Incremented even for an empty page, so the next request moves past
                            // it.
                            pageIndex++;
                        }
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    } else {
                        handler.sendEmptyMessage(HTTP_CONN_FAIL);
                    }
                } catch (Exception e) {
                	// Message 201 goes to the handler in BaseActivity, which shows the error; this
                	// class's own handler ends the refresh animation.
                	baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                	handler.sendEmptyMessage(HTTP_CONN_FAIL);
                }
            }
        }.start();
    }
    
    /**
     * 列表点击事件
     */
    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        }
    }
    
    /**
     * 下拉刷新事件
     */
    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            // A pull always restarts from page 1.
            toReloadData();
        }
    }
}
