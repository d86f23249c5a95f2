/*
 * Lists limit-raising guides by title only, using the shared article cell layout. Each row shows
 * one map's title, and a holder kept in the cell's tag caches the title view.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 提额攻略列表adapter
 *
 */
public class TejqListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> dataList;

	public TejqListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before guides load.
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.article_list_cell, null);
			holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the list directly; a missing title shows as empty text.
		HashMap<String, String> itemMap = dataList.get(pos);
		holder.titleTxt.setText(itemMap.get("title"));
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTxt;
	}

}
