/*
 * Reuses the parent icon-grid adapter unchanged, passing the parallel name and icon arrays and the
 * context straight to its constructor.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;

/**
 * 信用卡详情功能宫格Adapter
 */
public class CardInfoGridViewAdapter extends LPayGridViewAdapter {

	public CardInfoGridViewAdapter(String[] names, Integer[] imgs, Context c) {
		super(names, imgs, c);
	}
}
