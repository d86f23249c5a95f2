/*
 * Shows ways to raise a card limit, one row per map in the list. Each row's name, remarks and
 * phone number fill text views, and its button is labelled for calling or texting according to the
 * map's type. The button carries its row position as a tag, which the hosting screen's click
 * handler reads to find the row. A holder cached in each cell's tag keeps the view lookups to the
 * first inflation.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbelor.o2opay.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信用卡提额方式列表adapter
 *
 */
public class CreditIncreaseListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> icreaseList;

	/**
	 * c 须为CreditnIcreaseActivity本身: 行内按钮的android:onClick="toSend"由它处理
	 */
	public CreditIncreaseListAdapter(Context c, ArrayList<HashMap<String, String>> icreaseList) {
		this.icreaseList = icreaseList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return icreaseList == null ? 0 : icreaseList.size();
	}

	@Override
	public Object getItem(int position) {
		return icreaseList.get(position);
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
			convertView = inflater.inflate(R.layout.credit_increase_list_cell, null);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			holder.remarksTxt = (TextView) convertView.findViewById(R.id.txt_remarks);
			holder.phoneNumberTxt = (TextView) convertView.findViewById(R.id.txt_phoneNumber);
			holder.sendBtn = (Button) convertView.findViewById(R.id.btn_send);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toSend按tag取icreaseList中的行
		holder.sendBtn.setTag(pos);

		// The button tag set just above has to be refreshed on every bind, because a recycled cell
		// would otherwise report the position it was first built for. Missing keys give null here,
		// which setText shows as empty text.
		HashMap<String, String> itemMap = icreaseList.get(pos);
		holder.nameTxt.setText(itemMap.get("name"));
		holder.remarksTxt.setText(itemMap.get("remarks"));
		holder.phoneNumberTxt.setText(itemMap.get("phoneNumber"));
		// type: 1 拨打电话, 2 发送短信
		if ("2".equals(itemMap.get("type"))) {
			holder.sendBtn.setText("发短信");
		} else {
			holder.sendBtn.setText("拨打");
		}
		return convertView;
	}

	/**
	 * Child views of one cell, found once when the cell is inflated and recovered later through
	 * the cell's tag.
	 */
	private class ViewHolder {
		private TextView nameTxt;
		private TextView remarksTxt;
		private TextView phoneNumberTxt;
		private Button sendBtn;
	}

}
