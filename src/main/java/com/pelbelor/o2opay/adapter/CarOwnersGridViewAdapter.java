/*
 * Adds nothing to LPayGridViewAdapter; names, images and context go straight to its constructor.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;

/**
 * 功能宫格Adapter(车主服务/更多/智能还款首页)
 */
public class CarOwnersGridViewAdapter extends LPayGridViewAdapter {

	public CarOwnersGridViewAdapter(String[] names, Integer[] imgs, Context c) {
		super(names, imgs, c);
	}
}
