/*
 * Displays a protocol page in a WebView, showing a progress dialog while each page loads. The URL
 * is built from HttpUtils.URL_WEB, a fixed path and the site_id string resource. Cancel closes the
 * screen, and confirm opens RegisterActivity and closes it.
 */
package com.pelbelor.o2opay.activity.user;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.activity.base.BaseActivity;

public class ProtocolActivity extends BaseActivity{

    private WebView webview;
    private String url;
    /**
     * Created anew in each onPageStarted and dismissed in onPageFinished.
     */
    private ProgressDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_protocol);
        
        url = HttpUtils.URL_WEB + "restful/cms/protocol";
        initViews();
    }
    
    
    private void initViews(){
        webview = (WebView) findViewById(R.id.wv_protocol);
        
        webview.setWebViewClient(new WebViewClient() {
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                if (proDialog != null && proDialog.isShowing()) {

                    // Dismisses only while the activity is not finishing, leaving the dialog alone
                    // during teardown.
                    if (ProtocolActivity.this != null && !ProtocolActivity.this.isFinishing()) {
                        proDialog.dismiss();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // The last two arguments make the spinner indeterminate and let the back key
                // cancel it; touching outside is turned off on the next line.
                proDialog = ProgressDialog.show(ProtocolActivity.this,
                        "温馨提示",
                        "正在努力加载中...",
                        true,
                        true);
                proDialog.setCanceledOnTouchOutside(false);
                
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the new URL, so links on the page
                // do not navigate.
                return true;
            }

        });

        WebSettings settings = webview.getSettings();

        settings.setJavaScriptEnabled(true);
        
        // Appends the site id as the only query parameter; onCreate must set the base url before
        // initViews runs.
        url += "?siteId="+getResources().getString(R.string.site_id);

        webview.loadUrl(url);
    }
    
    public void onCancel(View view) {
        finish();
    }
    public void onConfirm(View view) {
        // Finishing after starting RegisterActivity keeps back from returning to this screen.
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }
    


}
