/*
 * Shows payment plugins with fee and limit texts as a single-choice list. Each row's radio mirrors
 * the isSelected flag of the PayPlugin at that position. select rewrites those flags on the shared
 * list and calls notifyDataSetChanged, so getView redraws every radio from the new flags. Recycled
 * rows find their views through a ViewHolder tag.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;
import com.pelbelor.o2opay.model.PayPlugin;

import java.util.List;

public class PluginListAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	
	public int selectPosition;
	
	/**
	 * Kept by reference; the selection state lives on these PayPlugin objects, which the caller
	 * shares.
	 */
	private List<PayPlugin> payPlugins;
	
	private Context context;
	private ImageLoader imgLoader;
	
	/**
	 * Reassigned on every getView with that row's item, so it holds only the last row bound.
	 */
	private PayPlugin payPlugin;
	
	public PluginListAdapter(List<PayPlugin> payPlugins, Context c){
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.plugin_list_item, null);
			viewHolder=new ViewHolder();
			viewHolder.pluginNameTxt=(TextView) convertView.findViewById(R.id.txt_pluginName);
			viewHolder.feeTxt=(TextView) convertView.findViewById(R.id.txt_fee);
			viewHolder.cashFeeTxt=(TextView) convertView.findViewById(R.id.txt_cash);
			viewHolder.singleTimeTxt=(TextView) convertView.findViewById(R.id.txt_singleTime);
			viewHolder.singleDayTxt=(TextView) convertView.findViewById(R.id.txt_singleDay);
			viewHolder.payRadio=(RadioButton) convertView.findViewById(R.id.pay_radio);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// All five texts come from getters on the plugin at this position and are rewritten on
		// each bind, so a recycled row shows nothing stale.
		PayPlugin plugin=payPlugins.get(position);
		viewHolder.pluginNameTxt.setText(plugin.getPluginName());
		viewHolder.feeTxt.setText(plugin.getFeeTxt());
		viewHolder.cashFeeTxt.setText(plugin.getCashFeeTxt());
		viewHolder.singleTimeTxt.setText(plugin.getSingleTimeTxt());
		viewHolder.singleDayTxt.setText(plugin.getSingleDayTxt());
		// The radio is set from the flag on every bind, whether true or false, clearing a check
		// left by a recycled row.
		payPlugin=(PayPlugin) getItem(position);
		viewHolder.payRadio.setChecked(payPlugin.isSelected());
		return convertView;
	}

	private class ViewHolder{
		TextView pluginNameTxt;
		TextView feeTxt;
		TextView cashFeeTxt;
		TextView singleTimeTxt;
		TextView singleDayTxt;
		RadioButton payRadio;
	}
	
	/**
	 * Selecting an unselected position marks it and clears all others, e.g. with three plugins and
	 * 0 selected, select(2) leaves only 2 set. If it is already selected, no flag changes. A
	 * position outside the list throws from List.get.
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
		// Runs in both cases, so the list always redraws after select.
		notifyDataSetChanged();
	}
	
}
