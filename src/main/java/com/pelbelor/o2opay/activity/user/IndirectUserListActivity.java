/*
 * Shows a paged list of users for the user id passed in the "disUser" extra, fetched from
 * "restful/record/indirectUser" with the stored access token and user id. Each fetch runs on a new
 * worker thread. The thread turns the JSON array in "returnValue" into maps of realName, account
 * and status, keeps them in curList and posts a message to handler on the main thread. handler
 * appends curList to dataList, makes sure the load-more footer is present, and either sets a fresh
 * UserListAdapter or notifies the current one. Pull-to-refresh resets the page and the list before
 * loading, while a footer click loads the next page with the same request.
 */
package com.pelbelor.o2opay.activity.user;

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

public class IndirectUserListActivity extends BaseActivity  {
    
    /**
     * These are the codes handler receives from the worker thread; only HTTP_CONN_SUCCESS has a
     * case, so HTTP_CONN_FAIL only runs the refresh-complete and hide-progress steps.
     */
    private static final int        HTTP_CONN_SUCCESS       = 1;    
    private static final int        HTTP_CONN_FAIL          = 2;
        
    private PullToRefreshListView pullList;    
    private FooterView footerView;
    private UserListAdapter adapter;
    private ListView listView;
    
    /**
     * Next page to request; it starts at 1, is reset to 1 by toReloadData and goes up by one after
     * each page that parsed.
     */
    private int pageIndex = 1;
    private String url;
    private String disUser;
    
    /**
     * Rows of the last fetched page, written by the worker thread before it sends
     * HTTP_CONN_SUCCESS and read by handler afterwards.
     */
    private ArrayList<HashMap<String, String>> curList = null;
    /**
     * All rows shown so far, appended to only on the main thread in handler.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String,String>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directuser_list_activity);
        
        // May be null when the extra is absent; it is sent as it is in the "disUser" request
        // parameter.
        disUser = getIntent().getStringExtra("disUser");
        url = "restful/record/indirectUser";
        
        intViews();
        toLoadData();
    }
    
    private void intViews(){
        pullList = (PullToRefreshListView)  findViewById(R.id.pl_data);
        // A pull gesture calls toReloadData through this listener.
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
        
        // The footer is built here but is only attached to the list in handler after a successful
        // load.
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
        // Starting from an empty list makes the next successful load take the new-adapter branch
        // in handler, since dataList and curList then have the same size.
        dataList = new ArrayList<HashMap<String,String>>();
        pageIndex = 1;
        
        // Takes the load-more footer off until the first page is back; handler adds it again.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
        toLoadData();
    }
    
    /**
     * 加载更多数据
     */
    private void toLoadMoreData() {
        // Uses the current pageIndex, which the last successful load already advanced, so this
        // fetches the following page.
        toLoadData();
    }
    
    /**
     * 加载数据
     */
    private void toLoadData(){
        // Every path of the worker thread sends a message to handler, which hides this progress
        // again.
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
                      params.put("disUser", disUser);
                      
                      HashMap<String, Object> resultMap = HttpUtils.post(url,params,activity);
                      // isSuccessResponse comes from BaseActivity; the parsed body is taken from
                      // the "json" entry of resultMap.
                      if (isSuccessResponse(resultMap)) {
                          JSONArray curArray = ((JSONObject)resultMap.get("json")).getJSONArray("returnValue");
                          
                          // A fresh list for each request, so handler never appends the rows of an
                          // earlier page twice.
                          curList = new ArrayList<HashMap<String, String>>();
                          if (curArray != null) {
                              for (int i = 0; i < curArray.length(); i++) {
                                JSONObject obj = curArray.getJSONObject(i);
                                HashMap<String, String> itemMap = new HashMap<String, String>();
                                // optString with "" stores an empty string, not null, when a field
                                // is missing.
                                itemMap.put("realName", obj.optString("realName",""));
                                itemMap.put("account", obj.optString("account",""));
                                itemMap.put("status", obj.optString("status",""));
                                        
                                curList.add(itemMap);
                              }
                            // The page advances only after its array was read, so a failed request
                            // is retried with the same page number on the next footer click.
                            pageIndex += 1;
                          }
                          
                          handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                      } else {
                          handler.sendEmptyMessage(HTTP_CONN_FAIL);
                      }
                } catch (Exception e) {
                    // Both messages go out: the base handler reports the network error, and
                    // HTTP_CONN_FAIL lets handler stop the refresh animation and the progress.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                    handler.sendEmptyMessage(HTTP_CONN_FAIL);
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
    
    private class ListViewOnItemClickListener implements android.widget.AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            
        }
    }
    
    /**
     * 消息处理类
     */
    Handler handler = new Handler(){
        // Runs on the main thread because the Handler is made while the activity is constructed;
        // the refresh animation and progress end for every message code.
        public void handleMessage(Message msg) {
            if (pullList != null) {
                pullList.onRefreshComplete();
            }
            
            hideProgress();
             
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:
                    // Example: after a reload dataList is empty, and a 10-row page makes it 10,
                    // equal to curList, so a new adapter is set; the next 10-row page gives 20
                    // against 10 and only notifies the adapter.
                    for(int i = 0; i < curList.size(); i++){
                        HashMap<String, String> itemMap = curList.get(i);
                        dataList.add(itemMap);
                    }
                    
                    // Added once; getFooterViewsCount keeps later loads from adding it a second
                    // time.
                    if (listView.getFooterViewsCount() <= 0) {
                        listView.addFooterView(footerView);
                    }
                    
                    // The sizes match only when dataList was empty before this page was appended,
                    // that is after onCreate or toReloadData.
                    if (dataList.size() == curList.size()) {
                        adapter = new UserListAdapter(activity,dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                                      
                    break;
            }
        }            
    };  
                
}
