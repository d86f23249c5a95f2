/*
 * Opens the given address unchanged, skipping the siteId and userId parameters that WebActivity
 * appends.
 */
package com.pelbelor.o2opay.activity;

/**
 * 外部网页(文章链接、银行办卡等),地址原样打开
 */
public class OutsideWebActivity extends WebActivity {

	@Override
	protected String getLoadUrl(String url) {
		return url;
	}
}
