/*
 * Shows one row per card map, filling bank name, card number, real name and status name into four
 * text views. The card view is filled from the cardNumber key, even though its view field is named
 * cardTxt. Views are looked up once per inflated cell and reused through a holder stored in the
 * cell's tag. The rows carry no tags or buttons, so any click handling comes from the list itself
 * and its position.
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
 * 智能还款(商圈)信用卡列表adapter
 *
 */
public class IrBcPlanListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> bankList;

	public IrBcPlanListAdapter(Context c, ArrayList<HashMap<String, String>> bankList) {
		this.bankList = bankList;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving zero rows instead of a crash.
		return bankList == null ? 0 : bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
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
			convertView = inflater.inflate(R.layout.ir_bc_planlist_cell, null);
			holder.bankNameTxt = (TextView) convertView.findViewById(R.id.txt_bank_name);
			holder.cardTxt = (TextView) convertView.findViewById(R.id.txt_card);
			holder.realNameTxt = (TextView) convertView.findViewById(R.id.txt_realName);
			holder.statusNameTxt = (TextView) convertView.findViewById(R.id.txt_statusName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position indexes bankList directly. Missing keys yield null, which setText shows as
		// empty text.
		HashMap<String, String> itemMap = bankList.get(pos);
		holder.bankNameTxt.setText(itemMap.get("bankName"));
		holder.cardTxt.setText(itemMap.get("cardNumber"));
		holder.realNameTxt.setText(itemMap.get("realName"));
		holder.statusNameTxt.setText(itemMap.get("statusName"));
		return convertView;
	}

	/**
	 * Cached text views of one cell, so recycled cells skip findViewById.
	 */
	private class ViewHolder {
		private TextView bankNameTxt;
		private TextView cardTxt;
		private TextView realNameTxt;
		private TextView statusNameTxt;
	}

}
