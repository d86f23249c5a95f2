package com.pelbelor.o2opay.common.view.pull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelbelor.o2opay.R;

/**
 * 列表底部的"查看更多"行, 点击加载下一页
 */
public class FooterView extends LinearLayout {

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, this, true);
	}

	/**
	 * 点击事件由本行自己处理, 不会再触发列表的 OnItemClickListener
	 */
	public void setOnFooterViewClickListener(OnClickListener listener) {
		setOnClickListener(listener);
	}
}
