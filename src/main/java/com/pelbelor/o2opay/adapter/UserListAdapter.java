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
 * 好友(直推/间推用户)列表adapter
 *
 */
public class UserListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> dataList;

	public UserListAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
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
			convertView = inflater.inflate(R.layout.user_list_cell, null);
			holder.realNameTxt = (TextView) convertView.findViewById(R.id.txt_realName);
			holder.accountTxt = (TextView) convertView.findViewById(R.id.txt_account);
			holder.regDateTimeTxt = (TextView) convertView.findViewById(R.id.txt_regDateTime);
			holder.statusTxt = (TextView) convertView.findViewById(R.id.txt_status);
			holder.authDateTxt = (TextView) convertView.findViewById(R.id.txt_authDate);
			holder.authTimeTxt = (TextView) convertView.findViewById(R.id.txt_authTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> itemMap = dataList.get(pos);
		holder.realNameTxt.setText(itemMap.get("realName"));
		holder.accountTxt.setText(itemMap.get("account"));
		holder.regDateTimeTxt.setText(itemMap.get("regDateTime"));
		holder.statusTxt.setText(itemMap.get("status"));
		holder.authDateTxt.setText(itemMap.get("authDate"));
		holder.authTimeTxt.setText(itemMap.get("authTime"));
		return convertView;
	}

	private class ViewHolder {
		private TextView realNameTxt;
		private TextView accountTxt;
		private TextView regDateTimeTxt;
		private TextView statusTxt;
		private TextView authDateTxt;
		private TextView authTimeTxt;
	}

}
