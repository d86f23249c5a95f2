/*
 * Backs a vehicle list with a JSON array, one row per array entry. getView reuses a recycled row
 * when given one and finds child views through a ViewHolder kept in the view's tag. It alternates
 * the row background by position parity and fills four text fields from the entry's string values.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 车辆列表Adapter
 */
public class MyCarListAdapter extends BaseAdapter{
	/**
	 * Kept by reference, not copied, so later changes to the same array are seen by getCount and
	 * getView.
	 */
	private JSONArray array;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imgLoader;
	
	public MyCarListAdapter(JSONArray array, Context c){
		this.array=array;
		this.inflater=LayoutInflater.from(c);
		this.context=c;
		this.imgLoader=ImageLoader.getInstance(c);
	}
	
	@Override
	public int getCount() {
		return array.length();
	}

	/**
	 * Returns the entry as a JSONObject, or null after printing the exception if it can't be read
	 * as one.
	 */
	@Override
	public Object getItem(int position) {
		JSONObject obj=null;
		try {
			obj=array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Ids are plain positions.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// The ViewHolder is created only with a newly inflated row; every recycled row already
		// carries one in its tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.mycar_cell, null);
			viewHolder=new ViewHolder();
			viewHolder.rlyout=(RelativeLayout) convertView.findViewById(R.id.rlyout_bg);
			viewHolder.carNumTxt=(TextView) convertView.findViewById(R.id.txt_carNum);
			viewHolder.carNumDTxt=(TextView) convertView.findViewById(R.id.txt_carNumD);
			viewHolder.property1Txt=(TextView) convertView.findViewById(R.id.txt_property1);
			viewHolder.property2Txt=(TextView) convertView.findViewById(R.id.txt_property2);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// Positions 0, 2, 4 get car_abc and 1, 3, 5 get car_abd; setting it in both branches stops
		// a recycled row keeping the wrong background.
		if(position%2==0){
			viewHolder.rlyout.setBackgroundResource(R.mipmap.car_abc);
		}else {
			viewHolder.rlyout.setBackgroundResource(R.mipmap.car_abd);
		}
		
		// Reads the entry the same way getItem does.
		JSONObject obj=null;
		try {
			obj=array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// optString gives an empty string for any missing key, so absent fields show blank.
		viewHolder.carNumTxt.setText(obj.optString("carNum"));
		viewHolder.carNumDTxt.setText(obj.optString("carNumD"));
		viewHolder.property1Txt.setText(obj.optString("property1"));
		viewHolder.property2Txt.setText(obj.optString("property2"));
		
		return convertView;
	}

	private class ViewHolder{
		RelativeLayout rlyout;
		TextView carNumTxt;
		TextView carNumDTxt;
		TextView property1Txt;
		TextView property2Txt;
	}
}
