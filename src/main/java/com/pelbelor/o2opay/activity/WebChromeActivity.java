/*
 * Loads the address unchanged and adds a WebChromeClient once the base onCreate has built the
 * WebView. When no "title" extra was given, each page title received replaces the title bar text.
 */
package com.pelbelor.o2opay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

/**
 * 网页页面(带WebChromeClient:网页弹框;没有标题时用网页标题),地址原样打开
 */
public class WebChromeActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looked up again because the base class keeps its title view private.
		final TextView titleTxt = (TextView) findViewById(R.id.txt_title);
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				if(TextUtils.isEmpty(getIntent().getStringExtra("title"))){
					titleTxt.setText(title);
				}
			}
		});
	}

	@Override
	protected String getLoadUrl(String url) {
		return url;
	}
}
