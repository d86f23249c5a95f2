package com.pelbelor.o2opay.common.view;

import android.content.Context;

/**
 * 底部弹出的银行卡选择菜单, 每一行显示银行卡的 "name"(银行名称)
 */
public class SelectCardActionSheet extends NormalActionSheet {

	public SelectCardActionSheet(Context context) {
		super(context);
		setTitle("请选择银行卡");
	}
}
