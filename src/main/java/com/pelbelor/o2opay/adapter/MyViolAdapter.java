/*
 * Lists violations, where each row binds one string map from the given list. getView reuses
 * recycled rows through a ViewHolder tag. It shows a selection mark chosen from the map's
 * "selected" value and a location and a time. It shows three figures as HTML, with the value
 * colored between fixed label texts.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.text.Html;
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
 * 违章Adapter
 */
public class MyViolAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	/**
	 * Kept by reference; a map's "selected" value is read on each bind, so changing it takes
	 * effect the next time that row is drawn.
	 */
	private ArrayList<HashMap<String, String>> dataList;
	private Context context;
	private ImageLoader imgLoader;
	
	public MyViolAdapter(Context c, ArrayList<HashMap<String, String>> dataList){
		this.inflater=LayoutInflater.from(c);
		this.dataList=dataList;
		this.context=c;
		this.imgLoader=ImageLoader.getInstance(c);
	}

	/**
	 * Calls size directly, so the list passed in must be non-null.
	 */
	@Override
	public int getCount() {
		return dataList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.my_violation_item, null);
			viewHolder=new ViewHolder();
			viewHolder.selectedImg=(ImageView) convertView.findViewById(R.id.img_selected);
			viewHolder.locationTxt=(TextView) convertView.findViewById(R.id.txt_location);
			viewHolder.timeTxt=(TextView) convertView.findViewById(R.id.txt_time);
			viewHolder.scoreTxt=(TextView) convertView.findViewById(R.id.txt_score);
			viewHolder.amountTxt=(TextView) convertView.findViewById(R.id.txt_amount);
			viewHolder.serviceFeeTxt=(TextView) convertView.findViewById(R.id.txt_serviceFee);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		HashMap<String, String> itemMap=dataList.get(position);
		// Only the string "0" gives xuanzhong_b; any other value, or a missing key, gives
		// xuanzhong_a.
		String selected=dataList.get(position).get("selected");
		if("0".equals(selected)){
			viewHolder.selectedImg.setImageResource(R.mipmap.xuanzhong_b);
		}else {
			viewHolder.selectedImg.setImageResource(R.mipmap.xuanzhong_a);
		}
		// Location and time are set on every bind so a recycled row loses its old text.
		viewHolder.locationTxt.setText(itemMap.get("location"));
		viewHolder.timeTxt.setText(itemMap.get("time"));
		// Html.fromHtml turns the font tag into a span colored #0cb1ff around the value, e.g. a
		// score of 3 shows the 3 in that color. A missing key is concatenated as the text null.
		viewHolder.scoreTxt.setText(Html.fromHtml("扣分<font color='#0cb1ff'>"+itemMap.get("score")+"</font>分"));
		viewHolder.amountTxt.setText(Html.fromHtml("罚款<font color='#0cb1ff'>"+itemMap.get("amount")+"</font>元"));
		viewHolder.serviceFeeTxt.setText(Html.fromHtml("服务费<font color='#0cb1ff'>"+itemMap.get("serviceFee")+"</font>元"));
		return convertView;
	}

	private class ViewHolder{
		ImageView selectedImg;
		TextView locationTxt;
		TextView timeTxt;
		TextView scoreTxt;
		TextView amountTxt;
		TextView serviceFeeTxt;
	}

}
