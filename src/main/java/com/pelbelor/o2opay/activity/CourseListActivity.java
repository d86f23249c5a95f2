/*
 * Shows a paged list of course articles from the server: a pull-down refresh restarts at page 1,
 * and a footer tap fetches the next page. Each load runs the POST on a background thread, parses
 * the page into curList and posts HTTP_CONN_SUCCESS to handler. On the main thread, handler
 * appends curList to dataList and either creates the adapter or refreshes it. pageIndex is shared
 * by these steps: the worker sends it and advances it after each parsed page. Tapping a row opens
 * that article's linkUrl and title in OutsideWebActivity.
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
import android.widget.TextView;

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

public class CourseListActivity extends BaseActivity {
	private final static int HTTP_CONN_SUCCESS = 1;
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private ListView listView;
	private TopLineListAdapter adapter;
	private String url;
	/**
	 * Next page number to request; it starts at 1, the worker increments it after each parsed
	 * page, and toReloadData resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Rows of the most recently fetched page only; the worker thread writes it and handler reads
	 * it after HTTP_CONN_SUCCESS.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	/**
	 * Every row shown so far, handed to the adapter; a refresh replaces it with a new empty list.
	 */
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topline_list_activity);
		getIntent();
		intViews();
		toLoadData();
	}
	private void intViews(){
		TextView titleTxt = (TextView)findViewById(R.id.txt_title);
		titleTxt.setText("APP使用视频教程");
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		footerView = new FooterView(activity);
		// The footer acts as a load-more control, and handler only attaches it after a page has
		// loaded.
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
		public void onRefresh() {
			toReloadData();
		}
	}
	private void toReloadData() {
		// With a fresh empty list, handler's size check treats the next page as the first one and
		// builds a new adapter.
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1;
		// The footer comes off here so that handler adds it again only once the reloaded page
		// arrives.
		if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
		toLoadData();
	}
	/**
	 * The current pageIndex already points one past the last loaded page, so this fetches the next
	 * one.
	 */
	private void toLoadMoreData(){
		toLoadData();
	}
	private void toLoadData() {
		showProgress();
		// Network work runs off the main thread, and results return through handler because views
		// may only be touched on the main thread.
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					// Credentials come from default shared preferences, and a missing value is
					// sent as an empty string.
					String accessToken =preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken",accessToken);
					HashMap<String, Object> resultMap = HttpUtils.post("restful/cms/course-article", params,activity);
					if(isSuccessResponse(resultMap)){
						JSONObject jsonObject = (JSONObject)resultMap.get("json");
						// getJSONArray throws if returnValue is missing or is not an array, which
						// lands in the catch below.
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String, String>>();
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								// optString with a "" default keeps all three keys present in each
								// row even when the server omits a field.
								itemMap.put("articleId", obj.optString("articleId",""));
								itemMap.put("articleTitle", obj.optString("articleTitle",""));
								itemMap.put("linkUrl", obj.optString("linkUrl",""));
								curList.add(itemMap);
							}
							// pageIndex only advances after a page is parsed, so a failed request
							// asks for the same page next time.
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				}catch(Exception e){
					// Any exception, JSON parsing errors included, is reported through the base
					// class's network error message.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	/**
	 * The Handler is created as a field while the activity is constructed, so it handles messages
	 * on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message ends the pull-to-refresh animation, whether or not a pull started the
			// load.
			if (pullList != null){
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS: 
				for (int i = 0; i < curList.size(); i++) {
					HashMap<String, String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}
				// The footer is added once after the first page; later pages find it already
				// present.
				if (listView.getFooterViewsCount() <= 0) {
                    listView.addFooterView(footerView);
                }
				// Equal sizes mean dataList holds only this page, i.e. the first page after start
				// or refresh. For example, page 1 with 10 rows gives 10 == 10 and a new adapter;
				// page 2 with 10 more gives 20 != 10, so only notifyDataSetChanged runs.
				if (dataList.size() == curList.size()) {
					adapter = new TopLineListAdapter(activity, dataList);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The row position is shifted down by one to index dataList; an out-of-range index
				// throws and is caught and printed below.
				HashMap<String, String> itemMap = dataList.get(position - 1);
				String url = itemMap.get("linkUrl");
				Intent intent = new Intent(activity, OutsideWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", itemMap.get("articleTitle"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
