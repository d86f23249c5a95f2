/*
 * Displays rows from a JSONArray of hotline objects, each showing name, phone number and an action
 * label chosen from "type". Row views are reused through a ViewHolder kept in the view tag.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 银行热线列表Adapter
 */
public class BankHotlineListAdapter extends BaseAdapter {
	private JSONArray array;
	private LayoutInflater inflater;

	public BankHotlineListAdapter(JSONArray array, Context c) {
		this.array = array;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The array must be non-null here; there is no empty fallback.
		return array.length();
	}

	@Override
	public Object getItem(int position) {
		// An element that is not a JSONObject is logged and null is returned.
		JSONObject obj = null;
		try {
			obj = array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bank_hotline_list_cell, null);
			viewHolder = new ViewHolder();
			viewHolder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.phoneNumberTxt = (TextView) convertView.findViewById(R.id.txt_phoneNumber);
			viewHolder.typeTxt = (TextView) convertView.findViewById(R.id.txt_type);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		JSONObject obj = (JSONObject) getItem(position);
		// optString returns "" for missing keys, so absent fields show blank.
		viewHolder.nameTxt.setText(obj.optString("name"));
		viewHolder.phoneNumberTxt.setText(obj.optString("phoneNumber"));
		// type: 1 拨打电话, 2 发送短信 (与BankHotlineActivity点击处理一致)
		String type = obj.optString("type");
		// optString turns a numeric 1 in the JSON into "1" as well. Any other or missing value
		// clears the label, which matters when the row was recycled from one that had a label.
		if ("1".equals(type)) {
			viewHolder.typeTxt.setText("拨打");
		} else if ("2".equals(type)) {
			viewHolder.typeTxt.setText("发短信");
		} else {
			viewHolder.typeTxt.setText("");
		}
		return convertView;
	}

	private class ViewHolder {
		TextView nameTxt;
		TextView phoneNumberTxt;
		TextView typeTxt;
	}
}
