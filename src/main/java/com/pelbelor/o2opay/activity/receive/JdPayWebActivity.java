/*
 * Opens the given payment address unchanged, bypassing the parameters WebActivity's getLoadUrl
 * would append.
 */
package com.pelbelor.o2opay.activity.receive;

import com.pelbelor.o2opay.activity.WebActivity;

/**
 * 京东快捷支付等支付网页,地址已带全部参数,原样打开
 */
public class JdPayWebActivity extends WebActivity {

	@Override
	protected String getLoadUrl(String url) {
		return url;
	}
}
