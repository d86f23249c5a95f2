/*
 * Backs a card list with a JSON array, where each array entry is one row read by index. getView
 * inflates the row layout only when no recycled view is offered. It keeps the child views in a
 * ViewHolder stored as the view's tag. It then rebinds every field, because a recycled row still
 * shows its previous entry.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信用卡列表Adapter
 */
public class IrCardListAdapter extends BaseAdapter{
	/**
	 * Kept by reference, not copied, so getCount and getView see any later change made to this
	 * same array.
	 */
	private JSONArray array;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imgLoader;
	
	public IrCardListAdapter(JSONArray array, Context c){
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
	 * Returns the entry as a JSONObject; if it can't be read as one, the exception is printed and
	 * null is returned.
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
	 * Ids are just positions, so an id does not follow its entry if the array is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// No view to recycle: inflate the row and cache the child lookups in the tag, so later
		// binds skip findViewById.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.ir_card_list_item, null);
			viewHolder=new ViewHolder();
			viewHolder.bgImg=(ImageView) convertView.findViewById(R.id.img_bg);
			viewHolder.rzImg=(ImageView) convertView.findViewById(R.id.img_rz);
			viewHolder.bankNameTxt=(TextView) convertView.findViewById(R.id.txt_bankName);
			viewHolder.cardNumberTxt=(TextView) convertView.findViewById(R.id.txt_cardNumber);
			viewHolder.billDateTxt=(TextView) convertView.findViewById(R.id.txt_bill_date);
			viewHolder.dueDateTxt=(TextView) convertView.findViewById(R.id.txt_due_date);
			convertView.setTag(viewHolder);
		}else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		JSONObject obj=null;
		try {
			obj=array.getJSONObject(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Both images are set in each branch so a recycled row never keeps the other parity's
		// look; e.g. position 3 is odd and gets ir_h_bbg with renztg_bicon.
		if(position%2==0){
			viewHolder.bgImg.setBackgroundResource(R.mipmap.ir_h_abg);
			viewHolder.rzImg.setImageResource(R.mipmap.renztg_aicon);
		}else {
			viewHolder.bgImg.setBackgroundResource(R.mipmap.ir_h_bbg);
			viewHolder.rzImg.setImageResource(R.mipmap.renztg_bicon);
		}
		
		// optString yields an empty string for a missing key, so an absent field shows as blank
		// text.
		viewHolder.bankNameTxt.setText(obj.optString("bankName"));
		viewHolder.cardNumberTxt.setText(obj.optString("cardNumber"));
		viewHolder.billDateTxt.setText(obj.optString("billDate"));
		viewHolder.dueDateTxt.setText(obj.optString("dueDate"));
		
		return convertView;
	}

	private class ViewHolder{
		ImageView bgImg;
		TextView bankNameTxt;
		ImageView rzImg;
		TextView cardNumberTxt;
		TextView billDateTxt;
		TextView dueDateTxt;
	}
}
