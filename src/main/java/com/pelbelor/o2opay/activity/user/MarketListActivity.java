/*
 * Shows a paged list of markets for the signed-in user and switches between two lists, "my-market"
 * and "my-partner", with a pair of category tabs. toLoadData posts the page, user id and access
 * token to the current url on a worker thread. The thread turns "returnValue" into maps of
 * realName, queryType and disUserId in curList and signals handler, which appends them to dataList
 * and sets or refreshes the MarketListAdapter. categoryClick changes url and the highlighted tab,
 * then reloads from page 1, and a row click opens JdPayWebActivity on a trade page built from that
 * row's queryType and disUserId.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.adapter.MarketListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketListActivity extends BaseActivity  {
    
    /**
     * The only code sent to handler; failures reach the base handler instead.
     */
    private static final int        HTTP_CONN_SUCCESS       = 1;    
        
    private PullToRefreshListView pullList;    
    private FooterView footerView;
    private MarketListAdapter adapter;
    private ListView listView;
    /**
     * Title and underline of the tab highlighted last; they start as the views of txt_c_title and
     * view_c_line, so that tab counts as selected at launch.
     */
    private TextView preTitleTxt;
    private View preLineView;
    
    /**
     * Next page to request; it is reset to 1 on a reload or tab change and raised by one after
     * each page that parsed.
     */
    private int pageIndex = 1;
    /**
     * Endpoint of the selected tab; the worker thread reads it when the request is built.
     */
    private String url;
    
    /**
     * Written by the worker before HTTP_CONN_SUCCESS is sent and read by handler afterwards.
     */
    private ArrayList<HashMap<String, String>> curList = null;
    /**
     * Rows shown so far; onItemClick indexes it to find the clicked row.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_list_activity);
        
        // The same endpoint that tag "101" selects in categoryClick.
        url = "restful/market/my-market";
        intViews();
        toLoadData();
    }
    
    private void intViews(){
        preTitleTxt = (TextView)findViewById(R.id.txt_c_title);
        preLineView = findViewById(R.id.view_c_line);
        
        pullList = (PullToRefreshListView)  findViewById(R.id.pl_data);
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
        
        // Attached to the list only after a successful load, by handler.
        footerView = new FooterView(activity);
        footerView.setOnFooterViewClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
               toLoadMoreData();
            }
        });
        
        listView = pullList.getRefreshableView();
        listView.setOnItemClickListener(new ListViewOnItemClickListener());       
    }
    
    /**
     * 刷新数据
     */
    private void toReloadData(){
        // An empty dataList makes the next success set a new adapter, since the sizes then match
        // in handler.
        dataList = new ArrayList<HashMap<String,String>>();
        pageIndex = 1;
        
        // The footer comes off until the first page of the new list is back.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
        toLoadData();
    }
    
    /**
     * 加载更多数据
     */
    private void toLoadMoreData() {
        // pageIndex was already advanced by the last successful load, so this asks for the next
        // page of the current url.
        toLoadData();
    }
    
    /**
     * 加载数据
     */
    private void toLoadData(){
        // Progress is hidden by handler when a message arrives.
        showProgress();
        new Thread(){
            public void run() {
                try {
                      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);            
                      String accessToken = preferences.getString("ACCESS_TOKEN", "");
                      String userId = preferences.getString("USER_ID", "");
                      
                      HashMap<String, Object> params = new HashMap<String, Object>();
                      params.put("page", pageIndex);
                      params.put("userId", userId);
                      params.put("accessToken", accessToken);
                     
                      HashMap<String, Object> resultMap = HttpUtils.post(url,params,activity);
                      if (isSuccessResponse(resultMap)) {
                          // The parsed body is taken from the "json" entry of resultMap.
                          JSONArray curArray = ((JSONObject)resultMap.get("json")).getJSONArray("returnValue");
                          
                          curList = new ArrayList<HashMap<String, String>>();
                          if (curArray != null) {
                              for (int i = 0; i < curArray.length(); i++) {
                                JSONObject obj = curArray.getJSONObject(i);
                                HashMap<String, String> itemMap = new HashMap<String, String>();
                                itemMap.put("realName", obj.optString("realName",""));
                                // queryType and disUserId are kept for the trade page opened in
                                // onItemClick.
                                itemMap.put("queryType", obj.optString("queryType",""));
                                itemMap.put("disUserId", obj.optString("disUserId",""));
                                        
                                
                                curList.add(itemMap);
                              }
                            // Advances only after the array was read, so after an error the next
                            // load repeats the same page.
                            pageIndex += 1;
                          }
                          
                          handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                      }    
                } catch (Exception e) {
                    // Only the base handler hears of the failure; this activity's handler gets no
                    // message for it.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                } 
            }
        }.start();                        
    }
    
    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
        @Override
        public void onRefresh() {
            toReloadData();
        }
    }
    
    public void categoryClick(View view) {
        if(!CommonUtils.isFastDoubleClick()) {
            // Expects the clicked view to be a RelativeLayout with the title TextView at child 0
            // and the underline at child 1.
            RelativeLayout itemView = (RelativeLayout) view;
            TextView titleTxt = (TextView)itemView.getChildAt(0);
            View lineView = itemView.getChildAt(1);
            titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
            lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
            // Clicking the tab that is already selected skips the reset, so its highlight is not
            // undone.
            if (preTitleTxt != titleTxt) {
                preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
                preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
            }
            
            // Example: a tab tagged "102" sets url to my-partner and reloads from page 1; a tag
            // matching neither keeps the current url but still reloads.
            String tag = String.valueOf(view.getTag());
            
            if("101".equals(tag)) {
                url = "restful/market/my-market";
            }else if ("102".equals(tag)) {
                url = "restful/market/my-partner";
            }
            
            toReloadData();
            
            // Stored after the comparison above, so the next click resets this tab.
            preTitleTxt = titleTxt;
            preLineView = lineView;
        }
    }
    
    private class ListViewOnItemClickListener implements android.widget.AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Read on each click, so the current token and user id go into the web page URL.
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);            
            String accessToken = preferences.getString("ACCESS_TOKEN", "");
            String userId = preferences.getString("USER_ID", "");
            
            // Subtracting 1 treats one row before the data as a header, so the first data row, at
            // position 1, maps to index 0.
            Map<String, String> obj = dataList.get(position -1);
            String queryType = obj.get("queryType");
            String disUserId = obj.get("disUserId");
            
            Intent intent = new Intent(activity, JdPayWebActivity.class);
            intent.putExtra("title", "代理交易量");
            // The values are joined into the query string as they are, after
            // HttpUtils.URL_WEB_SSL; this local url hides the field of the same name.
            String url = HttpUtils.URL_WEB_SSL + "restful/market/trade?userId="+userId+"&accessToken="+accessToken+"&queryType="+queryType+"&disUserId="+disUserId;
            intent.putExtra("url", url);
            
            startActivity(intent);
        }
    }
    
    /**
     * 消息处理类
     */
    Handler handler = new Handler(){
        // Runs on the main thread; the refresh animation and progress end before the message is
        // examined.
        public void handleMessage(Message msg) {
            if (pullList != null) {
                pullList.onRefreshComplete();
            }
            
            hideProgress();
             
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:
                    // Example: a first page of 8 rows gives 8 == 8 and a new adapter; a second
                    // page of 8 gives 16 against 8 and only calls notifyDataSetChanged.
                    for(int i = 0; i < curList.size(); i++){
                        HashMap<String, String> itemMap = curList.get(i);
                        dataList.add(itemMap);
                    }
                    
                    // The footer is added once and stays until the next reload removes it.
                    if (listView.getFooterViewsCount() <= 0) {
                        listView.addFooterView(footerView);
                    }
                    
                    // Equal sizes mean dataList was empty before this page.
                    if (dataList.size() == curList.size()) {
                        adapter = new MarketListAdapter(activity,dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                                      
                    break;
            }
        }            
    };  
                
}
