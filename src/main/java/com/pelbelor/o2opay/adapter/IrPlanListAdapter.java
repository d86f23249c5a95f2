/*
 * Shows a plan list in which each row binds one string map from the given list, at the same index.
 * getView inflates the cell only when no recycled view is passed and keeps its five text views in
 * a ViewHolder tag. It then rewrites all five texts from the map at that position.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信用卡还款计划列表adapter
 *
 */
public class IrPlanListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference; rows and list entries correspond one to one.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	private Context c;
	public ImageLoader imageLoader; 
	
	public IrPlanListAdapter(Context c,ArrayList<HashMap<String, String>> bankList) {
		this.bankList=bankList;
		this.inflater=LayoutInflater.from(c);
		this.c=c;
		imageLoader=ImageLoader.getInstance(c.getApplicationContext());
	}
	
	/**
	 * A null list reports zero rows instead of throwing.
	 */
	@Override
	public int getCount() {
		return bankList==null?0:bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	/**
	 * Ids are positions, not values taken from the maps.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh cell pays for inflation and the five findViewById calls; recycled cells get
		// their holder back from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.ir_planlist_cell, null);
			holder.bankNameTxt=(TextView) convertView.findViewById(R.id.txt_bank_name);
			holder.cardTxt=(TextView) convertView.findViewById(R.id.txt_card);
			holder.amountTxt=(TextView) convertView.findViewById(R.id.txt_amount);
			holder.billDateTxt=(TextView) convertView.findViewById(R.id.txt_bill_date);
			holder.dueDateTxt=(TextView) convertView.findViewById(R.id.txt_due_date);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every text is set on each bind, so a recycled cell keeps nothing from the row it showed
		// before.
		HashMap<String, String> bankMap=bankList.get(pos);
		
		holder.bankNameTxt.setText(bankMap.get("bankName"));
		holder.cardTxt.setText(bankMap.get("cardNumber"));
		holder.amountTxt.setText(bankMap.get("amount"));
		holder.billDateTxt.setText(bankMap.get("billDate"));
		holder.dueDateTxt.setText(bankMap.get("dueDate"));
		return convertView;
	}
	
	private class ViewHolder{
		private TextView bankNameTxt;
		private TextView cardTxt;
		private TextView amountTxt;
		private TextView billDateTxt;
		private TextView dueDateTxt;
	}

}
