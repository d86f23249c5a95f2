/*
 * Shows a plan preview list where each row binds one string map from the given list. getView
 * inflates the cell only when no recycled view is passed and caches its views in a ViewHolder tag.
 * It chooses one of two icons from the map's rType and fills status, amount and time texts.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信用卡还款计划预览列表adapter
 *
 */
public class IrPlanPreListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference; a null list is allowed and counts as no rows.
	 */
	private ArrayList<HashMap<String, String>> bankList;
	private Context c;
	public ImageLoader imageLoader; 
	
	public IrPlanPreListAdapter(Context c,ArrayList<HashMap<String, String>> bankList) {
		this.bankList=bankList;
		this.inflater=LayoutInflater.from(c);
		this.c=c;
		imageLoader=ImageLoader.getInstance(c.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// Null-safe, so an adapter built with a null list just shows an empty list.
		return bankList==null?0:bankList.size();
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
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.ir_planprelist_cell, null);
			holder.iconImgView=(ImageView) convertView.findViewById(R.id.img_icon);
			holder.statusTxt=(TextView) convertView.findViewById(R.id.txt_status);
			holder.amountTxt=(TextView) convertView.findViewById(R.id.txt_amount);
			holder.dateTimeTxt=(TextView) convertView.findViewById(R.id.txt_dateTime);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> bankMap=bankList.get(pos);
		
		// Only an rType of exactly "10" picks ir_preplan_ia; any other value, including a missing
		// key (null), picks ir_preplan_ib. Calling equals on the literal means a null rType is
		// never dereferenced.
		String rType=bankMap.get("rType");
		if("10".equals(rType)){
			holder.iconImgView.setImageResource(R.mipmap.ir_preplan_ia);
		}else {
			holder.iconImgView.setImageResource(R.mipmap.ir_preplan_ib);
		}
		// Status, amount and time are rewritten on every bind because a recycled cell still holds
		// the previous row's text.
		holder.statusTxt.setText(bankMap.get("statusName"));
		holder.amountTxt.setText(bankMap.get("amount"));
		holder.dateTimeTxt.setText(bankMap.get("dateTime"));
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView iconImgView;
		private TextView statusTxt;
		private TextView amountTxt;
		private TextView dateTimeTxt;
	}

}
