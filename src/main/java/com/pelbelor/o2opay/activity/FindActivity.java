/*
 * Shows paged transaction records under a row of category tabs; each tab picks the endpoint and a
 * transferWay value, and switching tabs reloads from page 1. Each load is a background POST with
 * page, userId, accessToken and transferWay that fills curList. handler then appends curList to
 * dataList on the main thread, building the adapter for the first page and refreshing it for later
 * ones. url, transferWay and pageIndex are the shared state the worker reads when a load starts.
 * Pull-to-refresh reloads the current tab, and the footer fetches the next page.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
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

public class FindActivity extends BaseActivity {
	private final static int HTTP_CONN_SUCCESS = 1;
	private PullToRefreshListView pullList;
	private FooterView footerView;
	private ListView listView;
	private TradeListAdapter adapter;
	/**
	 * Endpoint for the current tab; onCreate sets it to the payment record endpoint.
	 */
	private String url;
	/**
	 * Stays null until a tab is tapped, so the first load sends transferWay as null.
	 */
	private String transferWay;
	private WebView webview;
	/**
	 * Title and underline of the highlighted tab, kept so categoryClick can reset their colours;
	 * they start as the views with ids txt_c_title and view_c_line.
	 */
	private TextView preTitleTxt;
	private View preLineView;
	/**
	 * Next page to request; reset to 1 on reload and advanced after each parsed page.
	 */
	private int pageIndex = 1;
	private ArrayList<HashMap<String, String>> curList = null;
	private ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_list_activity);
		url = "restful/record/payment";
		intViews();
		toLoadData();
	}
	private void intViews(){
		preTitleTxt = (TextView)findViewById(R.id.txt_c_title);
		preLineView = (View)findViewById(R.id.view_c_line);
		pullList = (PullToRefreshListView) findViewById(R.id.pl_data);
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
		webview = (WebView) findViewById(R.id.wv_content);
	}
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {
		public void onRefresh() {
			toReloadData();
		}
	}
	/**
	 * Also runs on every tab change, so the new tab starts from page 1 with an empty list and no
	 * footer.
	 */
	private void toReloadData() {
		dataList = new ArrayList<HashMap<String, String>>();
		pageIndex = 1;
		if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(footerView);
        }
		toLoadData();
	}
	private void toLoadMoreData(){
		toLoadData();
	}
	/**
	 * The worker reads url and transferWay when it runs, so a tab change takes effect on the load
	 * that follows it.
	 */
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken =preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken",accessToken);
					params.put("transferWay",transferWay);
					HashMap<String, Object> resultMap = HttpUtils.post(url, params,activity);
					if(isSuccessResponse(resultMap)){
						JSONObject jsonObject = (JSONObject)resultMap.get("json");
						// getJSONArray throws if returnValue is absent, which goes to the catch
						// and the base network error message.
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String, String>>();
						if (curArray != null) {
							for (int i = 0; i < curArray.length(); i++) {
								JSONObject obj = curArray.getJSONObject(i);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("remarks", obj.optString("remarks",""));
								itemMap.put("amount", obj.optString("amount",""));
								itemMap.put("date", obj.optString("date",""));
								itemMap.put("time", obj.optString("time",""));
								itemMap.put("type", obj.optString("type",""));
								itemMap.put("status", obj.optString("status",""));
								curList.add(itemMap);
							}
							// Advanced only after a page is parsed, so a failed request retries
							// the same page.
							pageIndex++;
						}
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				}catch(Exception e){
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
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
				// The footer is attached once after the first page arrives and stays until the
				// next reload removes it.
				if (listView.getFooterViewsCount() <= 0) {
					listView.addFooterView(footerView);
				}
				// Equal sizes mark the first page: 8 rows on page 1 give 8 == 8 and a new adapter,
				// while 8 more on page 2 give 16 != 8 and only a refresh.
				if (dataList.size() == curList.size()) {
					adapter = new TradeListAdapter(activity, dataList);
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
		}
	}
	
	/**
	 * The tapped view must be a RelativeLayout whose first child is the title TextView and whose
	 * second child is the underline view.
	 */
	public void categoryClick(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			RelativeLayout itemView = (RelativeLayout)view;
			TextView titleTxt = (TextView)itemView.getChildAt(0);
			View lineView = itemView.getChildAt(1);
			// The tapped tab is highlighted before the previous one is dimmed, so tapping the same
			// tab keeps it highlighted.
			titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
			lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
			// The previous tab is dimmed, unless the same tab is tapped again.
			if (preTitleTxt != titleTxt) {
				preTitleTxt.setTextColor(getResources().getColor(R.color.text_6));
				preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
			}
			// the tab's tag selects the record endpoint and transfer type
			String tag = String.valueOf(view.getTag());
			// For example, tag "102" selects the withdraw endpoint with transferWay "3"; a tag not
			// listed keeps the previous endpoint and transferWay but still reloads.
			if("101".equals(tag)){
				url = "restful/record/payment";
				transferWay = "1";
			}else if("102".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "3";
			}else if("103".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "5";
			}else if("105".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "2";
			}else if("106".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "1";
			}else if("107".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "9";
			}else if("108".equals(tag)){
				url = "restful/record/withdraw";
				transferWay = "11";
			}
			toReloadData();
			// The tapped tab becomes the one to dim on the next click.
			preTitleTxt = titleTxt;
			preLineView = lineView;
		}
	}

}
