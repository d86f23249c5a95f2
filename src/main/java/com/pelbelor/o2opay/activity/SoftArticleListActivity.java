/*
 * Shows a paged, pull-to-refresh list of articles from "restful/cms/soft-article". toLoadData
 * posts the current pageIndex and the stored credentials on a worker thread, fills curList and
 * advances pageIndex. It then signals handler, which appends curList to dataList on the UI thread
 * and creates or refreshes the adapter. Pulling down restarts at page 1 with a new dataList, and
 * tapping the footer loads the next page. Tapping a row opens the article in OutsideWebActivity;
 * the share button shares the same address.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.SoftArticleListAdapter;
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
 * 推广软文列表页面
 */
public class SoftArticleListActivity extends BaseActivity {

	/**
	 * Next page to request: starts at 1, advances only after a parsed success, and returns to 1 on
	 * refresh.
	 */
	private int pageIndex = 1;
	private static final int HTTP_CONN_SUCCESS = 1;

	private PullToRefreshListView pullList;
	private FooterView footerView;
	private SoftArticleListAdapter adapter;
	private ListView listView;

	/**
	 * Holds only the latest page; written by the worker thread and read by handler.
	 */
	private ArrayList<HashMap<String,String>> curList = null;
	private ArrayList<HashMap<String,String>> dataList = new ArrayList<HashMap<String,String>>();

	/**
	 * Created during construction on the UI thread, so handleMessage runs there; the pull spinner
	 * and progress stop for every message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (pullList != null) {
				pullList.onRefreshComplete();
			}
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				for (int i = 0;i<curList.size();i++) {
					HashMap<String,String> itemMap = curList.get(i);
					dataList.add(itemMap);
				}

				// The footer is added after the first successful load and removed on refresh, so
				// it never shows before data.
				if(listView.getFooterViewsCount() <= 0 ){
					listView.addFooterView(footerView);
				}

				// Equal sizes mean dataList was empty before this page. For example, after a
				// refresh a 10-item page gives 10 == 10, so a new adapter is bound to the new
				// list. The next page gives 20 != 10 and only notifies.
				if(dataList.size() == curList.size()){
					//第一次加载数据
					adapter = new SoftArticleListAdapter(activity, dataList, shareClickListener);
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
		setContentView(R.layout.soft_article_list_activity);

		intViews();
		toLoadData();
	}

	private void intViews(){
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
	 * A new list is assigned rather than cleared, so the bound adapter keeps its old rows until
	 * page 1 arrives and a new adapter replaces it.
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

		// On a failed reply isSuccessResponse has already queued the toast, and no success message
		// is sent, so pageIndex stays unchanged.
		new Thread() {
			public void run() {
				try {
					final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = preferences.getString("ACCESS_TOKEN", "");
					String userId = preferences.getString("USER_ID", "");

					HashMap<String,Object> params = new HashMap<String, Object>();
					params.put("page", pageIndex);
					params.put("userId", userId);
					params.put("accessToken", accessToken);

					HashMap<String,Object> resultMap = HttpUtils.post("restful/cms/soft-article", params,activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject jsonObject = (JSONObject) resultMap.get("json");
						JSONArray curArray = jsonObject.getJSONArray("returnValue");
						curList = new ArrayList<HashMap<String,String>>();
						for (int idx = 0; idx < curArray.length(); idx++) {
							JSONObject obj = curArray.getJSONObject(idx);
							HashMap<String, String> itemMap = new HashMap<String, String>();
							itemMap.put("articleId", obj.optString("articleId",""));
							itemMap.put("articleTitle", obj.optString("articleTitle",""));
							itemMap.put("linkUrl", obj.optString("linkUrl",""));
							itemMap.put("createTime", obj.optString("createTime",""));
							itemMap.put("desContent", obj.optString("desContent",""));
							itemMap.put("imgUrl", obj.optString("imgUrl",""));
							curList.add(itemMap);
						}
						// Increments only after parsing succeeded, so a failed page is retried
						// with the same index.
						pageIndex++;
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				}catch (Exception e) {
					// Any exception, including a JSON parse error, ends in the generic network
					// error toast.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}

	/**
	 * 文章地址:没有linkUrl时用文章id拼接
	 */
	private String getArticleUrl(HashMap<String, String> itemMap) {
		String url = itemMap.get("linkUrl");
		// A null check covers maps without the key; parsed items always hold "" instead. For
		// example, articleId 42 with a blank link gives URL_WEB + "restful/cms/article/42".
		if(url == null || url.equals("")){
			url = HttpUtils.URL_WEB + "restful/cms/article/" + itemMap.get("articleId");
		}
		return url;
	}

	private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			// Any lookup failure is caught and only logged, so a tap that maps to no article does
			// nothing.
			try {
				// position 0 是下拉刷新的头部
				HashMap<String, String> itemMap = dataList.get(position-1);
				Intent intent = new Intent(activity, OutsideWebActivity.class);
				intent.putExtra("url", getArticleUrl(itemMap));
				intent.putExtra("title", itemMap.get("articleTitle"));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享软文
	 */
	private SoftArticleListAdapter.ShareClickListener shareClickListener = new SoftArticleListAdapter.ShareClickListener() {
		@Override
		public void shareOnClick(int pos, View v) {
			// Fast repeated taps are dropped so the share panel opens once.
			if (CommonUtils.isFastDoubleClick()) {
				return;
			}
			// pos indexes dataList directly, with no header offset, unlike the row click.
			HashMap<String, String> itemMap = dataList.get(pos);
			// Platform keys are set on every click, so WeChat credentials stored in preferences
			// are read fresh each time.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			// 微信 appid appsecret
			PlatformConfig.setWeixin(sp.getString("WX_APP_ID", ""), sp.getString("WX_APP_SECRET", ""));
			// 新浪微博 appkey appsecret
			PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
					"YOUR_SINA_APP_SECRET");
			// QQ和Qzone appid appkey
			PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
					"YOUR_QQ_APP_KEY");

			SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
					SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
					SHARE_MEDIA.SINA, SHARE_MEDIA.QQ };

			ApplicationInfo info = getApplicationInfo();
			// Looks up the drawable named "icon" by name; getIdentifier returns 0 when none
			// exists.
			int resID = getResources().getIdentifier("icon", "drawable", info.packageName);
			// Shares the description as text, the title, and the same address the row click opens.
			new ShareAction(SoftArticleListActivity.this)
			.setDisplayList(displaylist)
			.withText(itemMap.get("desContent"))
			.withTitle(itemMap.get("articleTitle"))
			.withTargetUrl(getArticleUrl(itemMap))
			.withMedia(new UMImage(activity, resID)).open();
		}
	};

}
