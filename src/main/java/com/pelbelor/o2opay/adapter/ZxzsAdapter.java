package com.pelbelor.o2opay.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 征信助手文章列表adapter
 */
public class ZxzsAdapter extends ArticleAdapter {

	public ZxzsAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		super(c, dataList);
	}
}
