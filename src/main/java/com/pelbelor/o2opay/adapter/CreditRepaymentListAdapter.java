/*
 * Lists credit cards for repayment, one card per row. Each map supplies a logo URL, bank name,
 * holder name and card number. The logo goes through the shared image loader and the texts through
 * views cached in a tag-held holder. The repay button is retagged with the row position on every
 * bind, so the hosting screen's click handler can map the tapped button back to its entry in
 * bankList.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 信用卡还款卡片列表adapter
 *
 */
public class CreditRepaymentListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> bankList;
	private ImageLoader imageLoader;

	/**
	 * c 须为CreditRepaymentActivity本身: 行内按钮的android:onClick="toRepayment"由它处理
	 */
	public CreditRepaymentListAdapter(Context c, ArrayList<HashMap<String, String>> bankList) {
		this.bankList = bankList;
		this.inflater = LayoutInflater.from(c);
		// Uses the application context, so the shared loader is not tied to the screen passed in.
		imageLoader = ImageLoader.getInstance(c.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data is loaded.
		return bankList == null ? 0 : bankList.size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.credit_repayment_list_cell, null);
			holder.logoImg = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.bankNameTxt = (TextView) convertView.findViewById(R.id.txt_bankName);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			holder.cardNumberTxt = (TextView) convertView.findViewById(R.id.txt_cardNumber);
			holder.repaymentBtn = (Button) convertView.findViewById(R.id.btn_repayment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// toRepayment按tag取bankList中的行
		holder.repaymentBtn.setTag(pos);

		// Reads the same list that getCount sized. If the list is changed, notifyDataSetChanged
		// must be called before the next bind, or a row may be asked for past the list's end.
		HashMap<String, String> bankMap = bankList.get(pos);
		imageLoader.DisplayImage(bankMap.get("logo"), holder.logoImg, R.mipmap.transparent);
		holder.bankNameTxt.setText(bankMap.get("bankName"));
		holder.nameTxt.setText(bankMap.get("name"));
		holder.cardNumberTxt.setText(bankMap.get("cardNumber"));
		return convertView;
	}

	/**
	 * Child views of one repayment cell, found once per inflation and recovered from the cell's
	 * tag on reuse.
	 */
	private class ViewHolder {
		private ImageView logoImg;
		private TextView bankNameTxt;
		private TextView nameTxt;
		private TextView cardNumberTxt;
		private Button repaymentBtn;
	}

}
