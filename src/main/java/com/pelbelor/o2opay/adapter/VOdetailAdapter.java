/*
 * Lists single violation details from string maps (location, time, score, amount, serviceFee). The
 * three numeric fields are wrapped in small HTML snippets and parsed by Html.fromHtml, so only the
 * value is drawn in colour between its label and its unit. Rows are recycled through a ViewHolder
 * stored as the view tag, and only the text is rebound on each call.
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
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class VOdetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private ArrayList<HashMap<String, String>> dataList;
	
	private Context context;
	private ImageLoader imgLoader;

	public VOdetailAdapter(Context c, ArrayList<HashMap<String, String>> dataList) {
		this.inflater = LayoutInflater.from(c);
		this.dataList = dataList;
		this.context = c;
		this.imgLoader = ImageLoader.getInstance(c);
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
		
		if(convertView==null){
			convertView=inflater.inflate(R.layout.vo_detail_item, null);
			viewHolder = new ViewHolder();
			viewHolder.locationTxt = (TextView) convertView.findViewById(R.id.txt_location);
			viewHolder.timeTxt = (TextView) convertView.findViewById(R.id.txt_time);
			viewHolder.scoreTxt = (TextView) convertView.findViewById(R.id.txt_score);
			viewHolder.amountTxt = (TextView) convertView.findViewById(R.id.txt_amount);
			viewHolder.serviceFeeTxt = (TextView) convertView.findViewById(R.id.txt_serviceFee);
			// 绑定ViewHolder
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder)convertView.getTag();
		}
		
		// position comes from the list view and lies in the range 0 to getCount() - 1.
		HashMap<String, String> itemMap=this.dataList.get(position);
		viewHolder.locationTxt.setText(itemMap.get("location"));
		viewHolder.timeTxt.setText(itemMap.get("time"));
		//设置富文本
		viewHolder.scoreTxt.setText(Html.fromHtml("扣分<font color='#0cb1ff'>"+itemMap.get("score")+"</font>分"));
		// The fine and the service fee follow the same pattern as the score, with 元 as the unit
		// after the coloured value.
		viewHolder.amountTxt.setText(Html.fromHtml("罚款<font color='#0cb1ff'>"+itemMap.get("amount")+"</font>元"));
		viewHolder.serviceFeeTxt.setText(Html.fromHtml("服务费<font color='#0cb1ff'>"+itemMap.get("serviceFee")+"</font>元"));

		return convertView;
	}

	private class ViewHolder {
		TextView locationTxt, timeTxt, scoreTxt, amountTxt, serviceFeeTxt;
	}

}
