/*
 * Screen with two buttons bound from the layout. One opens ProfitPackageActivity; the other opens
 * the rule page in WebActivity. Each ignores fast repeated taps.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

/**
 * 我要提现(信小秘)
 */
public class SpreadActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spread_activity);
	}

	/**
	 * 提款页面
	 */
	public void toWithDraw(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, ProfitPackageActivity.class);
			activity.startActivity(intent);
		}
	}

	/**
	 * 推广规则说明页面
	 */
	public void toTuiGuang(View view) {
		if (!CommonUtils.isFastDoubleClick()) {
			Intent intent = new Intent(activity, WebActivity.class);
			intent.putExtra("title", "规则说明");
			// WebActivity.getLoadUrl appends "?siteId=...&userId=..." to this address before
			// loading it.
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/spread");
			startActivity(intent);
		}
	}
}
