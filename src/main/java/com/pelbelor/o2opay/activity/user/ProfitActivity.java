/*
 * Shows the signed-in user's profit records as a pull-to-refresh list loaded one page at a time.
 * toLoadData posts the current page number with the stored user id and access token on a worker
 * thread. It turns each returned JSON record into a map of five string fields in curList, then
 * signals handler. On the main thread, handler appends curList to dataList and binds or refreshes
 * the adapter. Pulling down restarts from page 1, and tapping the footer fetches the next page.
 */
package com.pelbelor.o2opay.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.ProfitListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProfitActivity extends BaseActivity {

    /**
     * Message codes for handler; on HTTP_CONN_FAIL it only ends the refresh animation and hides
     * the progress dialog.
     */
    private final static int HTTP_CONN_SUCCESS = 1;
    private final static int HTTP_CONN_FAIL = 2;
    private PullToRefreshListView pullList;
    private ListView listView;
    private FooterView footerView;

    private ProfitListAdapter adapter;

    /**
     * Next page to request; starts at 1, rises by one after each parsed page and returns to 1 on
     * reload.
     */
    private int pageIndex = 1;
    private String url;

    /**
     * Latest page, written by the worker thread before it sends HTTP_CONN_SUCCESS and read by
     * handler afterwards.
     */
    private ArrayList<HashMap<String, String>> curList = null;
    /**
     * All rows shown so far; the adapter is built on this list instance.
     */
    private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profit_list_activity);

        // Must be set before toLoadData runs, since the worker thread reads it.
        url = "restful/record/profit";
        intViews();
        toLoadData();
    }

    private void intViews() {

        pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
        pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
        // Created here but attached to the list only after the first successful load.
        footerView = new FooterView(activity);
        footerView.setOnFooterViewClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toLoadMoreData();
            }
        });
        listView = pullList.getRefreshableView();
    }

    private void toReloadData() {

        // A new list replaces the old one rather than clearing it, so the current adapter keeps
        // the old rows until handler binds a new adapter on the next success.
        dataList = new ArrayList<HashMap<String, String>>();
        pageIndex = 1;

        // Removed so it is re-added only when the reload's first page arrives.
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
        toLoadData();
    }

    private void toLoadMoreData() {
        // Relies on pageIndex already pointing at the next page, advanced by the previous
        // successful load.
        toLoadData();
    }

    private void toLoadData() {

        showProgress();

        new Thread() {

            public void run() {

                try {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("page", pageIndex);
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);

                    HashMap<String, Object> resultMap = HttpUtils.post(url, params, activity);
                    if (isSuccessResponse(resultMap)) {

                        JSONObject jsonObject = (JSONObject) resultMap.get("json");

                        // getJSONArray throws if returnValue is missing or not an array; the catch
                        // below then reports a network error and sends HTTP_CONN_FAIL.
                        JSONArray curArray = jsonObject.getJSONArray("returnValue");
                        curList = new ArrayList<HashMap<String, String>>();

                        if (curArray != null) {
                            for (int i = 0; i < curArray.length(); i++) {
                                JSONObject obj = curArray.getJSONObject(i);
                                HashMap<String, String> itemMap = new HashMap<String, String>();
                                // Missing fields become empty strings, so every row map carries
                                // all five keys.
                                itemMap.put("realName", obj.optString("realName", ""));
                                itemMap.put("account", obj.optString("account", ""));
                                itemMap.put("type", obj.optString("type", ""));
                                itemMap.put("amount", obj.optString("amount", ""));
                                itemMap.put("createTime", obj.optString("createTime", ""));
                                curList.add(itemMap);
                            }
                            // Advances after any parsed page, including an empty one, so the next
                            // footer tap asks for the page after it.
                            pageIndex++;
                        }

                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);

                    } else {
                        handler.sendEmptyMessage(HTTP_CONN_FAIL);
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                    handler.sendEmptyMessage(HTTP_CONN_FAIL);
                }
            }
        }.start();
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Every message, success or failure, ends the pull-to-refresh animation and hides the
            // progress dialog.
            if (pullList != null) {
                pullList.onRefreshComplete();
            }

            hideProgress();

            switch (msg.what) {

                case HTTP_CONN_SUCCESS: {

                    for (int i = 0; i < curList.size(); i++) {
                        HashMap<String, String> itemMap = curList.get(i);
                        dataList.add(itemMap);
                    }

                    // Adds the footer only once; toReloadData removes it so it returns after the
                    // reload's first page.
                    if (listView.getFooterViewsCount() <= 0) {
                        listView.addFooterView(footerView);
                    }

                    // Equal sizes mean dataList was empty before this page, which happens on the
                    // first load or after a reload. A first page of 10 gives 10 == 10 and binds a
                    // new adapter, while a second page of 10 gives 20 != 10 and notifies the
                    // existing one. An empty first page gives 0 == 0 and binds an empty adapter.
                    if (dataList.size() == curList.size()) {
                        adapter = new ProfitListAdapter(activity, dataList);
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    break;
                }

            }
        }
    };

    /**
     * A pull-down gesture restarts paging from the first page.
     */
    private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

        @Override
        public void onRefresh() {
            toReloadData();
        }

    }

}
