/*
 * Lists rank levels from string maps (name, remark), each row with an upgrade button. getView
 * attaches the caller's single SjClickListener to every button and tags the button with the row
 * position. On a tap, the listener reads the tag back and calls myOnClick with that position. Rows
 * are recycled through a ViewHolder stored as the view tag.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UpgradeListAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> arryList;
	private Context context;
	private LayoutInflater inflater;

	public ImageLoader imageLoader;

	private SjClickListener sjClickListener;

	public UpgradeListAdapter(Context c, ArrayList<HashMap<String, String>> arryList, SjClickListener sjClickListener) {
		this.arryList = arryList;
		this.inflater = LayoutInflater.from(c);
		this.context = c;
		this.sjClickListener = sjClickListener;

		imageLoader = ImageLoader.getInstance(c.getApplicationContext());
	}

	public int getCount() {
		// A null list yields zero rows, so the list view does not ask for items. A non-null list
		// is read directly.
		return arryList == null ? 0 : arryList.size();
	}

	public Object getItem(int position) {
		return arryList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int pos, View convertView, ViewGroup parent) {

		final ViewHolder holder; // 写在外面或方法的开始位置

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.upgrade_list_cell, null);
			// 等级名称
			holder.rankNameTxt = (TextView) convertView.findViewById(R.id.txt_rank_name);
			// 描述内容
			holder.remarkTxt = (TextView) convertView.findViewById(R.id.txt_remark);
			// 升级按钮
			holder.sjBtn = (Button) convertView.findViewById(R.id.btn_sj);
			// 绑定ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder
		}

		// pos comes from the list view and lies in the range 0 to getCount() - 1.
		HashMap<String, String> map = arryList.get(pos);
		// 等级名称
		holder.rankNameTxt.setText(map.get("name"));
		// 描述内容
		holder.remarkTxt.setText(map.get("remark"));
		// 绑定升级按钮
		holder.sjBtn.setOnClickListener(sjClickListener);
		// Updated on every bind, so a recycled button reports the row it now shows and not the one
		// it showed before.
		holder.sjBtn.setTag(pos);

		return convertView;
	}

	private class ViewHolder {
		// 等级名称
		private TextView rankNameTxt;
		// 描述内容
		private TextView remarkTxt;
		// 升级按钮
		private Button sjBtn;
	}

	// 升级抽象类
	public abstract static class SjClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unboxes the position tag set in getView. A view without an Integer tag throws here.
			myOnClick((Integer) v.getTag(), v);
		}

		// 返回参数pos
		public abstract void myOnClick(int pos, View v);
	}

}
