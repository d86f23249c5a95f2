/*
 * Lists trade records, one map per row. Each map's remarks, date, time, amount and status fill
 * five text views exactly as stored, with no formatting. A holder cached in the cell's tag keeps
 * view lookups to the first inflation.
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
 * 交易记录列表adapter
 *
 */
public class TradeListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> dataList;

	public TradeListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can exist before records arrive.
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
			convertView = inflater.inflate(R.layout.trade_list_cell, null);
			holder.remarksTxt = (TextView) convertView.findViewById(R.id.txt_remarks);
			holder.dateTxt = (TextView) convertView.findViewById(R.id.txt_date);
			holder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
			holder.amountTxt = (TextView) convertView.findViewById(R.id.txt_amount);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.txt_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the list directly. Date and time come from separate keys, and any
		// missing key shows as empty text.
		HashMap<String, String> itemMap = dataList.get(pos);
		holder.remarksTxt.setText(itemMap.get("remarks"));
		holder.dateTxt.setText(itemMap.get("date"));
		holder.timeTxt.setText(itemMap.get("time"));
		holder.amountTxt.setText(itemMap.get("amount"));
		holder.statusTxt.setText(itemMap.get("status"));
		return convertView;
	}

	/**
	 * Cached text views of one trade cell, recovered from the cell's tag on reuse.
	 */
	private class ViewHolder {
		private TextView remarksTxt;
		private TextView dateTxt;
		private TextView timeTxt;
		private TextView amountTxt;
		private TextView statusTxt;
	}

}
