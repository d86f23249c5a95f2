/*
 * Shows transaction records in a list, one row per string map read by the keys orderNum,
 * transAmount and payTime. The constructor measures the display once and splits it into three
 * column widths. getView applies those widths to each newly inflated row, so the columns line up
 * from row to row. Rows are reused through a ViewHolder stored as the view's tag, so a recycled
 * row keeps its widths and only its text is rebound.
 */
package com.pelbelor.o2opay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.UnitUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 交易记录Adapter
 * @FileName: RecordListViewAdapter.java 
 * @Package com.pelbelor.o2opay.adapter
 *
 */
public class RecordListViewAdapter extends BaseAdapter{
	private static final String TAG = "RecordListViewAdapter";
	/**
	 * Held by reference, so getView reads whatever the caller's list contains at the time of the
	 * call.
	 */
	private ArrayList<HashMap<String, String>> dataList;
    private LayoutInflater inflater;
    private int moneyWidth;
    private int orderWidth;
    private int timeWidth;
    
    public static HashMap<String, String> itemVisiableMap=new HashMap<String, String>();
    
    public RecordListViewAdapter(ArrayList<HashMap<String, String>> datas, Activity c) {
    	this.dataList = datas;
		//布局服务
        inflater = LayoutInflater.from(c);
        //宽度计算
        int screenWidth = UnitUtils.getDisplayWidth(c);
		// Amount gets 20% and time 40% of the width, each cut down to an int, and order takes the
		// remainder so the three always add up to the screen width. For example, 1081 px gives 216
		// for amount, 432 for time and 433 for order.
		moneyWidth = (int) (screenWidth * 0.2);
		timeWidth = (int) (screenWidth * 0.4);
		orderWidth = screenWidth - (moneyWidth + timeWidth);
	}
    
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows, while getItem and
		// getView read the list directly.
		return dataList==null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int pos) {
		return dataList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {
		final ViewHolder holder;
        //如果缓存convertView为空，则需要创建View  
        if(convertView == null){  
        	holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.record_item, null);
            holder.orderTxt = (TextView)convertView.findViewById(R.id.txt_order);
            holder.moneyTxt = (TextView)convertView.findViewById(R.id.txt_money);
        	holder.timeTxt = (TextView)convertView.findViewById(R.id.txt_time);
        	
        	//订单宽度
        	holder.orderTxt.getLayoutParams().width = orderWidth;
        	holder.moneyTxt.getLayoutParams().width = moneyWidth;
        	holder.timeTxt.getLayoutParams().width = timeWidth;
        	// Storing the holder lets a recycled view skip both the findViewById lookups and the
        	// width setup.
        	convertView.setTag(holder); //绑定ViewHolder
        }else{
        	holder = (ViewHolder)convertView.getTag();  //取出ViewHolder  
        }
        //设置资源
        final HashMap<String, String> itemMap = dataList.get(pos);
        // A missing key yields null, which TextView shows as empty text.
        holder.orderTxt.setText(itemMap.get("orderNum"));//订单号
        holder.moneyTxt.setText(itemMap.get("transAmount"));//金额
        holder.timeTxt.setText(itemMap.get("payTime"));//支付时间
        
		return convertView;
	}
	
	private class ViewHolder{
        TextView orderTxt, moneyTxt, timeTxt;   
   }
}
