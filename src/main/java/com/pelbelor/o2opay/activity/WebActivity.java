/*
 * Shows a title bar and a WebView for the "title" and "url" extras. The address passes through
 * getLoadUrl, which subclasses override; the base version appends siteId and userId. A
 * WebViewClient shows progress while pages load. It hands phone, payment-app and marked links to
 * other apps as ACTION_VIEW intents and lets the WebView load everything else.
 */
package com.pelbelor.o2opay.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;

/**
 * 网页页面(标题 + 网页)
 */
public class WebActivity extends BaseActivity {
	private String title;
	private String url;
	private TextView titleTxt;
	/**
	 * Protected so subclasses can attach further clients after this onCreate has created it.
	 */
	protected WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_activity);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// initViews must run before loadUrl, since it finds the WebView and installs the client.
		initViews();
		webview.loadUrl(getLoadUrl(url));
	}

	private void initViews() {
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(title);
		//加载网页
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideProgress();
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			//在线支付调用使用（支付宝、微信之类）
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading the address itself; false lets it
				// continue. "tel:" is matched by prefix, the other cases by substring anywhere in
				// the address.
				if(url.startsWith("tel:")){
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}else if(url.contains("tosyswebview")){
					//包含这个url就停止加载，并跳出webview
					view.stopLoading();
					Context context = view.getContext();
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(url)));
					return true;
				}else if(url.contains("alipays://platformapi")){
					//提示app调用系统支付宝
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}else if(url.contains("weixin://wxpay/bizpayurl")){
					//提示app调用微信支付
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					return true;
				}
				return false;
			}

			//mqqwpa地址交给系统打开，不走网络请求
			public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
				WebResourceResponse webResourceResponse = null;
				if (url.startsWith("mqqwpa")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					webResourceResponse = super.shouldInterceptRequest(view, url);
				}
				return webResourceResponse;
			}
		});
		// JavaScript and DOM storage are enabled so page scripts can run and use localStorage.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);	// 加载大型页面适应
	}

	/**
	 * 本站页面带上siteId和userId
	 */
	protected String getLoadUrl(String url) {
		// For example, "page" becomes "page?siteId=S&userId=U" and "page?a=1" becomes
		// "page?a=1&siteId=S&userId=U". userId is empty when none is stored.
		String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("USER_ID", "");
		return url + (url.contains("?") ? "&" : "?") + "siteId=" + getResources().getString(R.string.site_id) + "&userId=" + userId;
	}
}
