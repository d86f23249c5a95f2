/*
 * Shows card templates two per row from a flat list of string maps, so row pos uses entries pos*2
 * and pos*2+1. Each row loads both template images from their tplUrl through the image loader.
 * Each row tags both card layouts with the row position.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 名片二维码列表adapter
 *
 */
public class QrCardListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Kept by reference; the entries are read in pairs, so their order decides which two cards
	 * share a row.
	 */
	private ArrayList<HashMap<String, String>> tplList;
	private Context c;
	public ImageLoader imageLoader; 
	
	public QrCardListAdapter(Context c,ArrayList<HashMap<String, String>> tplList) {
		this.tplList=tplList;
		this.inflater=LayoutInflater.from(c);
		this.c=c;
		imageLoader=ImageLoader.getInstance(c.getApplicationContext());
	}
	
	@Override
	public int getCount() {
		// Two entries per row with integer division: 6 entries give 3 rows, and 5 give 2, so the
		// fifth entry gets no row. A null list gives 0.
		return tplList==null?0:tplList.size()/2;
	}

	@Override
	public Object getItem(int position) {
		return tplList.get(position);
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
			convertView=inflater.inflate(R.layout.qr_card_list_cell, null);
			holder.icon1ImgView=(ImageView) convertView.findViewById(R.id.img_icon1);
			holder.icon2ImgView=(ImageView) convertView.findViewById(R.id.img_icon2);
			holder.card1Layout=(RelativeLayout) convertView.findViewById(R.id.btn_card1);
			holder.card2Layout=(RelativeLayout) convertView.findViewById(R.id.btn_card2);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Both layouts carry the row position, so code holding either clicked layout can read the
		// row back with getTag. The card index is then pos*2 or pos*2+1.
		holder.card1Layout.setTag(pos);
		holder.card2Layout.setTag(pos);
		
		// Row 2, for example, shows entries 4 and 5. Each call passes the template's tplUrl, the
		// target view and R.mipmap.transparent to the image loader.
		HashMap<String, String> cardMap1=tplList.get(pos*2);
		imageLoader.DisplayImage(cardMap1.get("tplUrl"), holder.icon1ImgView, R.mipmap.transparent);
		
		HashMap<String, String> cardMap2=tplList.get(pos*2+1);
		imageLoader.DisplayImage(cardMap2.get("tplUrl"), holder.icon2ImgView, R.mipmap.transparent);
		
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView icon1ImgView;
		private ImageView icon2ImgView;
		private RelativeLayout card1Layout;
		private RelativeLayout card2Layout;
	}

}
