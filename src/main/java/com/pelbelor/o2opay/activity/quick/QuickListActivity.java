/*
 * Shows a paged list of submitted applications, fetched from "restful/quickPass/quickList" with a
 * status filter. Each load runs on a background thread, parses the page into curList and advances
 * pageIndex. The main-thread handler then appends curList to dataList and either attaches a new
 * adapter or refreshes the existing one. Pull-to-refresh and switching the top category tab both
 * reset the list and page through toReloadData. The footer view requests the next page.
 */
package com.pelbelor.o2opay.activity.quick;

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
import com.pelbelor.o2opay.adapter.QuickListAdapter;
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
 * 云闪付申请列表
 */
public class QuickListActivity extends BaseActivity {
	
	/**
	 * The only message this screen's handler acts on; errors go through the inherited baseHandler
	 * instead.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;
	
	/**
	 * Number of the next page to request, starting at 1; reset by toReloadData and advanced after
	 * each parsed page.
	 */
	private int pageIndex = 1;
	
	/**
	 * Holds only the most recent page; built on the load thread and read by the handler after
	 * HTTP_CONN_SUCCESS.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	/**
	 * All rows shown so far; the adapter is built on this list object, so replacing it requires a
	 * new adapter.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

	private QuickListAdapter adapter;
	
	private PullToRefreshListView pullList;
	private ListView listView;
	private FooterView footerView;

	private TextView preTitleTxt;
    private View preLineView; 
    private String url;
    private String status;
	 
	 
    Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Ends the pull-to-refresh animation for any message, whether or not rows arrived.
			if(pullList != null){
				pullList.onRefreshComplete();
			}
			
			hideProgress();
			switch (msg.what) {
			
			case HTTP_CONN_SUCCESS:
				// 执行追加方法
				for (int i = 0; i < curList.size(); i++) {
				   // 获取当前item
				   HashMap<String, String> itemMap = curList.get(i);
				   // 添加至列表
				   dataList.add(itemMap);
				}
				
				// Adds the load-more footer only once; toReloadData removes it, so after a reload
				// it is added again here.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}
				
				// Sizes match only when dataList was empty before this page was appended, for
				// example after a reload: a first page of 10 gives 10 and 10, so a new adapter is
				// bound to the new list. A second page of 10 gives 20 versus 10, so the existing
				// adapter is just notified.
				if (dataList.size() == curList.size()) { // 当前页为首页
					adapter = new QuickListAdapter(activity, dataList);
					listView.setAdapter(adapter);
				} else { // 当前页为非首页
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
        setContentView(R.layout.quick_list_activity);
        
        // Starts on the category that tag "101" selects, status "10".
        url = "restful/quickPass/quickList";
        status = "10";

        intViews();

        toLoadData();
    }

    private void intViews() {
    	
    	preTitleTxt = (TextView) findViewById(R.id.txt_c_title);
        preLineView = findViewById(R.id.view_c_line);
    	//设置分类listview的下拉刷新
        pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
        // A pull gesture resets to page 1 through toReloadData.
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());

		// 加载更多
		footerView = new FooterView(activity);
		// Tapping the footer fetches the page that pageIndex already points to.
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
        
        // Click listeners and footers are set on the inner ListView, not on the pull wrapper.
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
	 * 刷新
	 */
	private void toReloadData() {
		// A new list object is used rather than clearing the old one; the handler then sees equal
		// sizes and binds a fresh adapter to it.
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1;
		
		// Removing the footer keeps it from showing while the list reloads; the handler re-adds it
		// once data arrives.
		if(listView.getFooterViewsCount()!=0){
			// 去除尾布局
	        listView.removeFooterView(footerView);
		}

		toLoadData();
	}
    
    /**
	 * 加载更多
	 */
	private void toLoadMoreData() {
	    // No page arithmetic here: pageIndex was already advanced by the previous successful load.
	    toLoadData();
	}
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					// 提交数据请求,获取匹配结果对象
					SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN", "");
					String userId = sharedPrefs.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					
					// Sends the current page and the status of the selected category; these are
					// read on this thread when the request is built.
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					params.put("status", status);
					
					HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
					if (isSuccessResponse(resultMap)) {
						
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						// 解析出返回对象
						JSONArray curArray = rootJson.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String, String>>();
						
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();

								itemMap.put("realName", obj.optString("realName","")); 
								itemMap.put("phone", obj.optString("phone",""));
								itemMap.put("idCard", obj.optString("idCard","")); 
								itemMap.put("createTime", obj.optString("createTime","")); 
								curList.add(itemMap);
							}
							// Advances even when the page was empty; for example, an empty page 3
							// still moves pageIndex to 4.
							pageIndex += 1;
						}
						
					    // Sent after curList is complete, so the handler appends a whole page.
					    handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();

    }
	
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
		
	}
    
    /**
     * 切换顶部分类
     * @param view
     */
    public void categoryClick(View view){
		// Expects the tapped view to be a RelativeLayout whose first child is the title TextView
		// and whose second is the underline view.
		if(!CommonUtils.isFastDoubleClick()){
			RelativeLayout itemView = (RelativeLayout)view;
			//取数元素
            TextView titleTxt = (TextView)itemView.getChildAt(0);
            View	   lineView   = itemView.getChildAt(1);
            
            //现有选中效果样式
            titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
            lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
            
            //原先选中效果复原
            if (preTitleTxt != titleTxt) {
                preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
                preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
            }
            
            //加载数据
            String tag = String.valueOf(view.getTag());
            //判断选中项,刷新数据
            if("101".equals(tag)){
            	url = "restful/quickPass/quickList";
                status = "10";
			}
            else if("102".equals(tag)){
            	url = "restful/quickPass/quickList";
                status = "00";
			}
            toReloadData();
            // Remembered so the next tab switch can restore this tab's colours.
            preTitleTxt = titleTxt;
            preLineView = lineView;
		}
	 
 	   	
	}
	
}
