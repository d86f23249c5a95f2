/*
 * Lists profit-share records, one map per row. Each map's realName, account, createTime, amount
 * and type are written into five text views. The values are shown exactly as stored, with no
 * formatting or conversion. A holder kept in each cell's tag caches the views after the first
 * inflation.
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
 * 分润记录列表adapter
 *
 */
public class ProfitListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> dataList;

	public ProfitListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before records load.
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
			convertView = inflater.inflate(R.layout.profit_list_cell, null);
			holder.realNameTxt = (TextView) convertView.findViewById(R.id.txt_realName);
			holder.accountTxt = (TextView) convertView.findViewById(R.id.txt_account);
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.txt_createTime);
			holder.amountTxt = (TextView) convertView.findViewById(R.id.txt_amount);
			holder.typeTxt = (TextView) convertView.findViewById(R.id.txt_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the list directly. Keys absent from the map yield null, which
		// setText shows as empty text.
		HashMap<String, String> itemMap = dataList.get(pos);
		holder.realNameTxt.setText(itemMap.get("realName"));
		holder.accountTxt.setText(itemMap.get("account"));
		holder.createTimeTxt.setText(itemMap.get("createTime"));
		// amount and type are strings from the map and are displayed unchanged, so any currency
		// formatting or type labels must already be in the data.
		holder.amountTxt.setText(itemMap.get("amount"));
		holder.typeTxt.setText(itemMap.get("type"));
		return convertView;
	}

	/**
	 * Cached text views of one record cell, recovered from the cell's tag on reuse.
	 */
	private class ViewHolder {
		private TextView realNameTxt;
		private TextView accountTxt;
		private TextView createTimeTxt;
		private TextView amountTxt;
		private TextView typeTxt;
	}

}
