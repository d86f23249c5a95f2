/*
 * Shows a web page in a WebView under a title, both taken from the launching intent, and adds the
 * site id and stored user id to the address as query parameters. JavaScript and DOM storage are
 * turned on before the page loads. While a page loads, a progress dialog is shown and is dismissed
 * when it finishes. Phone links, links containing "tosyswebview", Alipay and WeChat pay links and
 * mqqwpa requests are handed to other apps through ACTION_VIEW intents instead of being loaded in
 * the WebView.
 */
package com.pelbelor.o2opay.activity.cir;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.CommonUtils;

public class WebRepairActivity extends Activity {
	private String title;
	private String url;
	private TextView titleTxt;
	private WebView webview;
	private ProgressDialog proDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_cir_repair_activity);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// Both extras must be read before initViews, because initViews extends url and loads it
		// right away.
		initViews();
	}
	private void initViews() {
		titleTxt = (TextView) findViewById(R.id.txt_title);
		titleTxt.setText(title);
		//加载网页
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The dialog is dismissed only while it exists, is still showing and the activity
				// is not finishing, so a page that ends after the screen closes does not touch its
				// dialog.
				if(null != proDialog && proDialog.isShowing() && 
						WebRepairActivity.this != null && !WebRepairActivity.this.isFinishing()){
					proDialog.dismiss();
				}
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The last two arguments make the dialog indeterminate and closable with the back
				// key; the next line keeps taps outside it from closing it.
				proDialog = ProgressDialog.show(WebRepairActivity.this, "温馨提示", "正在努力加载中...", true, true); 
				proDialog.setCanceledOnTouchOutside(false);
			}
			
			// Returning true tells the WebView the app has handled the URL and the page must not
			// load it; returning false lets the WebView load it as usual.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        if(url.startsWith("tel:")){  
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));  
		            startActivity(intent);  
		            return true;  
		        }else if(url.contains("tosyswebview")){
		        	//包含这个url就停止加载，并跳出webview
		        	view.stopLoading();
		        	// The activity is launched from the WebView's own context, so the address
		        	// leaves the in-app browser for whatever app handles it.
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
				  // A URL starting with mqqwpa is opened by another app and this method returns
				  // null; any other URL gets the superclass's response.
				  if (url.startsWith ("mqqwpa")) {//在这里写不走网络请求的地址跳转的判断
				       Intent intent = new Intent(Intent.ACTION_VIEW,  
				                       Uri.parse(url));  
				        startActivity (intent);  
				    } else {  
				        webResourceResponse =  super.shouldInterceptRequest(view, url);  
				    }  
				    return webResourceResponse;  
			   }  
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);
		SharedPreferences	preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String userId = preferences.getString("USER_ID", "");
		url += "?siteId="+getResources().getString(R.string.site_id)+"&userId="+userId;
		webview.loadUrl(url);
	}
	public void toList(View view){
		// The list screen is started only when CommonUtils does not report a fast double click, so
		// quick repeated taps open it once.
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(this, RepairListActivity.class);
			startActivity(intent);
		}
	}
	public void toBack(View v){
		finish();
	}
}
