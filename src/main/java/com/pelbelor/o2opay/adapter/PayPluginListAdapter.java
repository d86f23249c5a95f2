/*
 * Shows payment methods as a single-choice list. Each row's radio mirrors the isSelected flag of
 * the PayPlugin at that position. select changes those flags on the shared list and calls
 * notifyDataSetChanged, so getView redraws every radio from the new state. Row icons come from the
 * row position, not from the plugin.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;
import com.pelbelor.o2opay.model.PayPlugin;

import java.util.List;

public class PayPluginListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	public int selectPosition;
	
	/**
	 * Kept by reference, so the selection flags written by select live on the caller's PayPlugin
	 * objects and stay visible to anyone holding the same list.
	 */
	private List<PayPlugin> payPlugins;
	
	private Context context;
	private ImageLoader imgLoader;
	
	/**
	 * Overwritten on each getView with that row's item, so it only ever holds the last row bound.
	 */
	private PayPlugin payPlugin;
	
	public PayPluginListAdapter(List<PayPlugin> payPlugins, Context c){
		this.payPlugins=payPlugins;
		this.inflater=LayoutInflater.from(c);
		this.context=c;
		this.imgLoader=ImageLoader.getInstance(c);
	}

	@Override
	public int getCount() {
		return payPlugins.size();
	}

	@Override
	public Object getItem(int position) {
		return payPlugins.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds a payment row. The icon, the name and the radio state are refreshed on every call.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.pay_plugin_list_item, null);
			viewHolder=new ViewHolder();
			viewHolder.pluginNameTxt=(TextView) convertView.findViewById(R.id.txt_pluginName);
			viewHolder.payRadio=(RadioButton) convertView.findViewById(R.id.pay_radio);
			viewHolder.iconImg=(ImageView) convertView.findViewById(R.id.img_icon);
			
			
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// The icon depends on the row's position: 0, 1 and 2 each get their own icon, and 3 or
		// more get icon_yl.
		if(position==0){
			viewHolder.iconImg.setImageResource(R.mipmap.icon_kjzf);
		}else if(position==1){
			viewHolder.iconImg.setImageResource(R.mipmap.icon_wx);
		}else if(position==2){
			viewHolder.iconImg.setImageResource(R.mipmap.icon_zfb);
		}else{
			viewHolder.iconImg.setImageResource(R.mipmap.icon_yl);
		}
		// Name and radio come from the list entry at the same position the icon was picked by, so
		// icons follow list order.
		PayPlugin plugin=payPlugins.get(position);
		viewHolder.pluginNameTxt.setText(plugin.getPluginName());
		
		payPlugin=(PayPlugin) getItem(position);
		// The checked state is set on every bind so a recycled row drops the previous row's check.
		viewHolder.payRadio.setChecked(payPlugin.isSelected());
		return convertView;
	}

	private class ViewHolder{
		TextView pluginNameTxt;
		RadioButton payRadio;
		ImageView iconImg;
	}
	
	/**
	 * If position isn't selected yet, marks it and clears every other entry; otherwise leaves the
	 * flags as they are. For example, with four plugins and 1 selected, select(2) leaves only 2
	 * selected. An out-of-range position throws from List.get. The list is notified in either
	 * case.
	 */
	public void select(int position){
		if(!payPlugins.get(position).isSelected()){
			payPlugins.get(position).setSelected(true);
			for(int i=0;i<payPlugins.size();i++){
				if(i!=position){
					payPlugins.get(i).setSelected(false);
				}
			}
		}
		notifyDataSetChanged();
	}
}
