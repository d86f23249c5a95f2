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
 * 征信助手文章列表adapter
 *
 */
public class ZxzsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> datList;

	public ZxzsAdapter(Context c, ArrayList<HashMap<String, String>> datList) {
		this.datList = datList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return datList == null ? 0 : datList.size();
	}

	@Override
	public Object getItem(int position) {
		return datList.get(position);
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

		HashMap<String, String> itemMap = datList.get(pos);
		holder.titleTxt.setText(itemMap.get("articleTitle"));
		return convertView;
	}

	private class ViewHolder {
		private TextView titleTxt;
	}

}
