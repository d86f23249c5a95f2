/*
 * Lists quick-pay applications, one map per row. Each map's realName, phone, idCard and createTime
 * fill four text views exactly as stored. A holder cached in each cell's tag keeps view lookups to
 * the first inflation.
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
 * 云闪付申请列表adapter
 *
 */
public class QuickListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> dataList;

	public QuickListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before data loads.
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
			convertView = inflater.inflate(R.layout.quick_list_cell, null);
			holder.realNameTxt = (TextView) convertView.findViewById(R.id.txt_realName);
			holder.phoneTxt = (TextView) convertView.findViewById(R.id.txt_phone);
			holder.idCardTxt = (TextView) convertView.findViewById(R.id.txt_idCard);
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.txt_createTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes the list directly. Any key absent from the map yields null, which
		// setText shows as empty text.
		HashMap<String, String> itemMap = dataList.get(pos);
		holder.realNameTxt.setText(itemMap.get("realName"));
		holder.phoneTxt.setText(itemMap.get("phone"));
		holder.idCardTxt.setText(itemMap.get("idCard"));
		holder.createTimeTxt.setText(itemMap.get("createTime"));
		return convertView;
	}

	/**
	 * Cached text views of one application cell, recovered from the cell's tag on reuse.
	 */
	private class ViewHolder {
		private TextView realNameTxt;
		private TextView phoneTxt;
		private TextView idCardTxt;
		private TextView createTimeTxt;
	}

}
