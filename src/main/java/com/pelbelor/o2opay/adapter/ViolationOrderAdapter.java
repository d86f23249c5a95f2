/*
 * Lists violation orders from string maps (carNum, sn, dateTime, totalScore, totalAmount,
 * statusName). Plain fields are set as text directly. The score and fine totals are wrapped in
 * HTML and parsed with Html.fromHtml, so only the number is coloured. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ViolationOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<HashMap<String, String>> dataList;

	/**
	 * Only the inflater and the list are kept. The list is held by reference, so later changes
	 * made by the caller show up in getView.
	 */
	public ViolationOrderAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.inflater = LayoutInflater.from(c);
		this.dataList = dataList;
	}

	public int getCount() {
		// dataList must be non-null, since size() is called without a check.
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;

		if (convertView == null) {
			// Inflated with a null parent, so the inflater does not apply the layout_ attributes
			// on the root of the cell layout.
			convertView = inflater.inflate(R.layout.viol_order_cell, null);
			viewHolder = new ViewHolder();
			// 车牌号
			viewHolder.carNumTxt = (TextView) convertView.findViewById(R.id.txt_carNum);
			// 订单号
			viewHolder.snTxt = (TextView) convertView.findViewById(R.id.txt_sn);
			// 提交时间
			viewHolder.dateTimeTxt = (TextView) convertView.findViewById(R.id.txt_dateTime);
			// 扣分
			viewHolder.totalScoreTxt = (TextView) convertView.findViewById(R.id.txt_totalScore);
			// 罚款
			viewHolder.totalAmountTxt = (TextView) convertView.findViewById(R.id.txt_totalAmount);
			// 状态
			viewHolder.statusTxt = (TextView) convertView.findViewById(R.id.txt_status);
			// 绑定ViewHolder
			convertView.setTag(viewHolder);
		} else {
			// The holder comes from the tag set when the view was first inflated, which avoids
			// repeating the findViewById lookups.
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, String> itemMap = this.dataList.get(position);
		viewHolder.carNumTxt.setText(itemMap.get("carNum"));
		viewHolder.snTxt.setText(itemMap.get("sn"));
		viewHolder.dateTimeTxt.setText(itemMap.get("dateTime"));
		// 设置富文本
		viewHolder.totalScoreTxt.setText(Html.fromHtml("扣分<font color='#0cb1ff'>" + itemMap.get("totalScore") + "</font>分"));
		viewHolder.totalAmountTxt.setText(Html.fromHtml("罚款<font color='#0cb1ff'>" + itemMap.get("totalAmount") + "</font>元"));
		// The status is shown as plain text, without markup, exactly as given in the map.
		viewHolder.statusTxt.setText(itemMap.get("statusName"));
		return convertView;
	}

	private class ViewHolder {
		// 车牌号
		TextView carNumTxt;
		// 订单号
		TextView snTxt;
		// 提交时间
		TextView dateTimeTxt;
		// 扣分
		TextView totalScoreTxt;
		// 罚款
		TextView totalAmountTxt;
		// 状态
		TextView statusTxt;
	}

}
