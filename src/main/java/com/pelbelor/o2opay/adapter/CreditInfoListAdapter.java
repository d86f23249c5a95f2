/*
 * Lays out banks four to a row. A list position is a row number, and row pos shows entries pos*4
 * to pos*4+3 of the bank list, each with a logo loaded by the shared image loader and a name.
 * Empty slots in the last row are made INVISIBLE, which keeps their space so the remaining banks
 * stay in their columns. Every slot layout is tagged with its row number, so a click handler can
 * recover the row from the tapped slot.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 办信用卡银行列表adapter, 每行四家银行
 *
 */
public class CreditInfoListAdapter extends BaseAdapter {
	/**
	 * Slots per row. getCount divides by it and getView multiplies by it, so changing it also
	 * needs a cell layout with that many slot views and ids.
	 */
	private static final int ROW_SIZE = 4;
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> bankList;
	/**
	 * Obtained with the application context, so the loader is not bound to the screen passed to
	 * the constructor.
	 */
	private ImageLoader imageLoader;

	/**
	 * c 须为CreditInfoActivity本身: 四个银行格的android:onClick="toBanka1..4"由它处理
	 */
	public CreditInfoListAdapter(Context c, ArrayList<HashMap<String, String>> bankList) {
		this.bankList = bankList;
		this.inflater = LayoutInflater.from(c);
		imageLoader = ImageLoader.getInstance(c.getApplicationContext());
	}

	/**
	 * 每行四家, 最后一行可不满四家
	 */
	@Override
	public int getCount() {
		// Ceiling division: 9 banks give (9+3)/4 = 3 rows, 8 banks give 11/4 = 2 rows, and 0 banks
		// give 0 rows.
		return bankList == null ? 0 : (bankList.size() + ROW_SIZE - 1) / ROW_SIZE;
	}

	@Override
	public Object getItem(int position) {
		return bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 第pos行显示bankList中pos*4 .. pos*4+3; 四个银行格的tag均为行号pos
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.credit_info_list_cell, null);
			holder.bankLayouts = new LinearLayout[] {
					(LinearLayout) convertView.findViewById(R.id.btn_bank1),
					(LinearLayout) convertView.findViewById(R.id.btn_bank2),
					(LinearLayout) convertView.findViewById(R.id.btn_bank3),
					(LinearLayout) convertView.findViewById(R.id.btn_bank4) };
			holder.logoImgs = new ImageView[] {
					(ImageView) convertView.findViewById(R.id.img_logo1),
					(ImageView) convertView.findViewById(R.id.img_logo2),
					(ImageView) convertView.findViewById(R.id.img_logo3),
					(ImageView) convertView.findViewById(R.id.img_logo4) };
			holder.bankNameTxts = new TextView[] {
					(TextView) convertView.findViewById(R.id.txt_bankName1),
					(TextView) convertView.findViewById(R.id.txt_bankName2),
					(TextView) convertView.findViewById(R.id.txt_bankName3),
					(TextView) convertView.findViewById(R.id.txt_bankName4) };
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For row 2 with 10 banks, k runs 0 to 3 and index takes 8, 9, 10 and 11. Only 8 and 9
		// exist, so slots 2 and 3 are hidden.
		for (int k = 0; k < ROW_SIZE; k++) {
			int index = pos * ROW_SIZE + k;
			// Every slot is retagged on each bind, hidden ones included, because the cell may have
			// been recycled from another row.
			holder.bankLayouts[k].setTag(pos);
			if (index < bankList.size()) {
				HashMap<String, String> bankMap = bankList.get(index);
				// Visibility is set back to VISIBLE because a recycled cell may come from a short
				// last row where this slot was hidden.
				holder.bankLayouts[k].setVisibility(View.VISIBLE);
				imageLoader.DisplayImage(bankMap.get("logo"), holder.logoImgs[k], R.mipmap.transparent);
				holder.bankNameTxts[k].setText(bankMap.get("bankName"));
			} else {
				// 最后一行的空格不显示, 也不可点击
				holder.bankLayouts[k].setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * The three arrays are indexed by slot k, so entry k of each belongs to the same bank slot.
	 */
	private class ViewHolder {
		private LinearLayout[] bankLayouts;
		private ImageView[] logoImgs;
		private TextView[] bankNameTxts;
	}

}
