/*
 * Reuses ArticleAdapter unchanged, passing the context and the list of article maps to its
 * constructor.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 头条/教程文章列表adapter
 */
public class TopLineListAdapter extends ArticleAdapter {

	public TopLineListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		super(c, dataList);
	}
}
