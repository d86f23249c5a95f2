/*
 * Shows a "discover" screen with four tabs. Three tabs load a server page into a WebView, and one
 * tab shows a paged article list fetched over HTTP. Tab clicks switch which of the two views is
 * visible and move the yellow highlight from the previous tab to the clicked one. List pages are
 * fetched on a background thread into curList, then handed to the handler, which appends them to
 * dataList and binds or refreshes the adapter. Pull-to-refresh resets to page 1, and the footer
 * loads the next page.
 */
package com.pelbelor.o2opay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.adapter.ArticleAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;
import com.pelbelor.o2opay.common.view.pull.FooterView;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshBase;
import com.pelbelor.o2opay.common.view.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTab2Fragment extends Fragment {

	/**
	 * Sent with the server's errorReason text as the message object; the handler below has no case
	 * for it, so it only ends the refresh animation.
	 */
	private final static int HANDLER_RESPONSE_DATA_ERROR = 200;
	public final static int HANDLER_RESPONSE_NET_ERROR = 201;
	
	/**
	 * Posted by toLoadData after a page has been parsed into curList.
	 */
	private final static int CONN_LOAD_DATA_SUCCESS = 1;	// 获取成功
	
	private RelativeLayout rLayoutTab1,rLayoutTab2,rLayoutTab3,rLayoutTab4;
	private WebView webview;
	private TextView preTitleTxt,titleTxt;
	private View preLineView;
	/**
	 * url always holds the full address last loaded into the WebView, with siteId and userId query
	 * parameters appended.
	 */
	private String url,title,siteId;
	
	private LinearLayout layoutPList;
	private ListView listView;
	private PullToRefreshListView pullList;
	
	private FooterView footerView;	// 上拉查看更多视图
	
	private ArticleAdapter articleAdapter;
	/**
	 * Holds only the page parsed by the latest request; the handler copies it into dataList, and
	 * compares sizes with it to tell a first page from a later one.
	 */
	private ArrayList<HashMap<String, String>> curList = null;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<>();	// 数据列表
	/**
	 * The next page to request; it goes up only after a successful parse and is set back to 1 by
	 * toReloadData.
	 */
	private int pageIndex = 1;	// 当前页码
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.home_fragment_tab_2, container, false);
        
		// Both must be set before initViews, which shows title and appends the query string to
		// url.
		title = "发现";
		url = HttpUtils.URL_WEB_SSL + "restful/cms/find/1";
		initViews(view);  
		return view;
	}
	
	private void initViews(View view){
		rLayoutTab1 = (RelativeLayout) view.findViewById(R.id.rlayout_tab_1);
		rLayoutTab2 = (RelativeLayout) view.findViewById(R.id.rlayout_tab_2);
		rLayoutTab3 = (RelativeLayout) view.findViewById(R.id.rlayout_tab_3);
		rLayoutTab4 = (RelativeLayout) view.findViewById(R.id.rlayout_tab_4);
		rLayoutTab1.setOnClickListener(new TabOnClickListener());
		rLayoutTab2.setOnClickListener(new TabOnClickListener());
		rLayoutTab3.setOnClickListener(new TabOnClickListener());
		rLayoutTab4.setOnClickListener(new TabOnClickListener());
		
		layoutPList = (LinearLayout) view.findViewById(R.id.layout_p_list);
		
		// Cached so tab clicks can rebuild URLs without reading resources again.
		siteId = getResources().getString(R.string.site_id);
		titleTxt = (TextView) view.findViewById(R.id.txt_title);
		titleTxt.setText(title);
		// The initially highlighted tab's views; the first tab click resets their colours unless
		// that same tab is clicked.
		preTitleTxt = (TextView) view.findViewById(R.id.txt_c_title);
		preLineView = view.findViewById(R.id.view_c_line);
		
		pullList = (PullToRefreshListView) view.findViewById(R.id.pl_data);
		pullList.setOnRefreshListener(new PullToRefreshOnRefreshListener());
		// Created here but only attached to the list after the first successful page, in the
		// handler.
		footerView = new FooterView(getActivity());
		footerView.setOnFooterViewClickListener(new View.OnClickListener() {	// 添加底部查看更多视图
			@Override
			public void onClick(View v) {
				toLoadMoreData();
			}
		});
		listView = pullList.getRefreshableView();
		listView.setOnItemClickListener(new ListViewOnItemClickListener());
		
		webview = (WebView) view.findViewById(R.id.t_webview);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
		     //在线支付调用使用（支付宝、微信之类）
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        // Returning true tells the WebView the URL was handed off; only URLs matching none
		        // of the branches return false and load in the page.
		        boolean ret = true;
		        if(url.startsWith("tel:")){
		        	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		        	startActivity(intent);
		        } else if(url.contains("tosyswebview")){   
		            // Stops the current load before passing the URL to whatever app handles
		            // ACTION_VIEW.
		            view.stopLoading();   
		            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));   
		        } else if(url.contains("alipays://platformapi")){   //处理支付宝支付唤起支付
		        	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		        	startActivity(intent);
		        } else if(url.contains("weixin://wxpay/bizpayurl")){    //处理微信支付唤起支付
		        	Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		        	startActivity(intent);
		        } else  {   
		        	ret = false;
		        }
		        return ret;
		    }
		    //唤起QQ链接
			@Override
		    public WebResourceResponse shouldInterceptRequest(WebView view,String url)  
		    {  
		        // For "mqqwpa" URLs an external intent is started and null is returned, which lets
		        // the WebView handle the request itself as normal.
		        WebResourceResponse response = null;  
		        if(url.startsWith("mqqwpa")) {  
		            Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		            startActivity(intent);  
		        } else {  
		            response = super.shouldInterceptRequest(view, url);  
		        }  
		        return response;  
		    }  
		});
				
		webview.getSettings().setJavaScriptEnabled(true);						
		webview.getSettings().setDomStorageEnabled(true);	// 加载大型页面适应
		
		// userId is an empty string when none is stored, giving "&userId=" with no value.
		String userId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("USER_ID", "");
    	url += "?siteId="+getResources().getString(R.string.site_id)+"&userId="+userId;
    	webview.loadUrl(url);
	}
	
	public void categoryClick(View view){
		if(CommonUtils.isFastDoubleClick()){
			return;
		}
	}
	
	/**
	 * 网络请求加载数据
	 */
	private void toLoadData(){
		// Runs the request off the main thread; each article keeps only articleId, articleTitle
		// and linkUrl, with empty strings for missing fields.
		new Thread(){
			public void run() {
				try {
					
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");
					
					HashMap<String, Object> map = new HashMap<>();
					map.put("page", pageIndex);
					map.put("userId", userId);
					map.put("accessToken", accessToken);
					
					String methodName = "restful/cms/how-promotion";
					HashMap<String, Object> resultMap = HttpUtils.post(methodName, map, getActivity());

					// When this is false, isSuccessResponse has already posted an error message,
					// so nothing else is sent here.
					if(isSuccessResponse(resultMap)){
						
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONArray dataArr = rootJson.getJSONArray("returnValue");
						curList = new ArrayList<>();
						
						JSONObject itemObj = null;
						HashMap<String,String> itemMap = null;
						for(int i=0;i<dataArr.length();i++){
							itemObj = dataArr.getJSONObject(i);
							itemMap = new HashMap<>();
							itemMap.put("articleId", itemObj.optString("articleId",""));
							itemMap.put("articleTitle", itemObj.optString("articleTitle",""));
							itemMap.put("linkUrl", itemObj.optString("linkUrl",""));
							curList.add(itemMap);
						}
						// Incremented before the message is posted, so a footer click right after
						// asks for the following page.
						pageIndex++;
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
					
				} catch (Exception e) {
					// Any failure, including a JSON field that is not an array, is reported as a
					// network error.
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				} 
				
			};
		}.start();
		
	}
	
	/**
	 * 下拉刷新数据
	 */
	private void toReloadData(){
		
		// A fresh empty list makes the next successful page satisfy
		// dataList.size()==curList.size(), so the handler builds a new adapter instead of
		// appending.
		dataList = new ArrayList<>();
		pageIndex = 1;
		if(listView.getFooterViewsCount()!=0){	// listview 状态修复
			listView.removeFooterView(footerView);
		}
		
		toLoadData();
	}
	
	/**
	 * 底部查看更多
	 */
	private void toLoadMoreData(){
		toLoadData();
	}
	
	/**
	 * 响应是否成功
	 * @param resultMap
	 * @return
	 * @throws JSONException
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException{
		// Returns true only when the connection succeeded and the JSON "isSuccess" field equals
		// "true", ignoring case; on each other path it posts an error message first.
		boolean flag = false;

		if(HttpUtils.isNotConnectSuccess(resultMap)){
			handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);

		} else{
			JSONObject json = (JSONObject) resultMap.get("json");

			// A missing "isSuccess" falls back to "-1001", which is not "true", so the response
			// counts as failed.
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", "-1001");
			String resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");

			if("true".equalsIgnoreCase(isSuccess)){
				flag = true;
			} else{
				handler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg).sendToTarget();
			}
		}

		return flag;
	}
	
	private class TabOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The tab views carry tags "101" to "104"; a null tag becomes the string "null" and
			// matches no branch, though the highlight still moves.
			String tag = String.valueOf(v.getTag());

			// Relies on each tab being a RelativeLayout whose first child is the title TextView
			// and whose second child is the underline.
			RelativeLayout layout = (RelativeLayout) v;
			TextView titleTxt = (TextView) layout.getChildAt(0);
			View lineView = layout.getChildAt(1);
			titleTxt.setTextColor(getResources().getColor(R.color.common_yellow));
			lineView.setVisibility(View.VISIBLE);
			lineView.setBackgroundColor(getResources().getColor(R.color.common_yellow));
			
			// Compared by identity, so clicking the active tab keeps its highlight instead of
			// resetting it.
			if (preTitleTxt != titleTxt) {
				preTitleTxt.setTextColor(getResources().getColor(R.color.black_2));
				preLineView.setBackgroundColor(getResources().getColor(R.color.common_line));
			}
			
			String userId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("USER_ID", "");
			if("101".equals(tag)){
				webview.setVisibility(View.VISIBLE);
				layoutPList.setVisibility(View.GONE);
				url = HttpUtils.URL_WEB_SSL + "restful/cms/find/1";
		    	url += "?siteId="+siteId+"&userId="+userId;
		    	webview.loadUrl(url);
			} else if("102".equals(tag)){
				webview.setVisibility(View.GONE);
				layoutPList.setVisibility(View.VISIBLE);
				// Unlike pull-to-refresh, this keeps dataList and pageIndex, so revisiting the tab
				// appends the next page to the existing list.
				toLoadData();
			} else if("103".equals(tag)){
				webview.setVisibility(View.VISIBLE);
				layoutPList.setVisibility(View.GONE);
				url = HttpUtils.URL_WEB_SSL + "restful/cms/find/2";
		    	url += "?siteId="+siteId+"&userId="+userId;
		    	webview.loadUrl(url);
			} else if("104".equals(tag)){
				webview.setVisibility(View.VISIBLE);
				layoutPList.setVisibility(View.GONE);
				url = HttpUtils.URL_WEB_SSL + "restful/cms/find/3";
		    	url += "?siteId="+siteId+"&userId="+userId;
		    	webview.loadUrl(url);

			}
			// Remembered so the next tab click can reset this tab's colours.
			preTitleTxt = titleTxt;
			preLineView = lineView;
		}

	}
	
	/**
	 * 下拉刷新回调事件
	 */
	private class PullToRefreshOnRefreshListener implements PullToRefreshBase.OnRefreshListener {

		@Override
		public void onRefresh() {
			toReloadData();
		}

	}
	
	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// position is shifted down by one, so position 1 reads dataList index 0; an
				// out-of-range index is caught and only printed.
				HashMap<String,String> itemMap = dataList.get(position-1);
				String url = itemMap.get("linkUrl");
				if(url==null||url.equals("")){
					// An empty linkUrl falls back to the article page built from articleId, on
					// URL_WEB rather than URL_WEB_SSL.
					url = HttpUtils.URL_WEB + "restful/cms/article/"+itemMap.get("articleId");
				}

				Intent intent = new Intent(getActivity(),WebChromeActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("title", itemMap.get("articleTitle"));
				startActivity(intent);
				
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Called for every message, so errors also stop the pull-to-refresh animation.
			pullList.onRefreshComplete();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				
				for(int i=0;i<curList.size();i++){
					HashMap<String,String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}

				// Adds the footer only once; toReloadData removes it so a reload adds it again.
				if(listView.getFooterViewsCount()<=0){
					listView.addFooterView(footerView);
				}
				
				// Example: after a reload the first page of 10 gives 10==10, so a new adapter is
				// set; the next page makes dataList 20 against curList 10, so the existing adapter
				// is notified.
				if(dataList.size()==curList.size()){
					articleAdapter = new ArticleAdapter(getActivity(), dataList);
					listView.setAdapter(articleAdapter);
				} else{
					articleAdapter.notifyDataSetChanged();
				}
				
				break;
			}
		}
	};
		
}
