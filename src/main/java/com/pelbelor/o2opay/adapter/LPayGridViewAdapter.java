/*
 * Backs an icon grid from two parallel arrays. The names array decides how many cells there are
 * and the label of each, and the imgs array supplies drawable resource ids at the same index.
 * Cells are recycled through a holder kept in the view tag. Each bind either sets the icon or
 * clears it, so a reused cell never keeps a stale image.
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

/**
 * 首页功能宫格Adapter
 */
public class LPayGridViewAdapter extends BaseAdapter {
	private String[] names;
	private Integer[] imgs;
	private LayoutInflater inflater;

	/**
	 * names与imgs按下标对应, imgs为R.mipmap图标id
	 */
	public LPayGridViewAdapter(String[] names, Integer[] imgs, Context c) {
		this.names = names;
		this.imgs = imgs;
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The names array alone sets the count; imgs may be shorter, but names must not be null.
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the label, not the icon id.
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_icon_item, null);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.img_icon);
			holder.nameTxt = (TextView) convertView.findViewById(R.id.txt_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 图标数组可比名称数组短(PayMainFragment传空数组), 无图标时不设图
		if (position < imgs.length) {
			holder.iconImg.setImageResource(imgs[position]);
		} else {
			// Clearing is needed on reuse, or a cell recycled from an earlier position would keep
			// that position's icon. With 5 names and 3 icons, positions 3 and 4 show no icon.
			holder.iconImg.setImageDrawable(null);
		}
		holder.nameTxt.setText(names[position]);
		return convertView;
	}

	private class ViewHolder {
		private ImageView iconImg;
		private TextView nameTxt;
	}
}
