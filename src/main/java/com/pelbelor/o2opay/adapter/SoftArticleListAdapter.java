/*
 * Lists articles from string maps (createTime, articleTitle, desContent, imgUrl), loading each
 * row's picture through the ImageLoader obtained in the constructor and offering a share area per
 * row. The share listener is attached only when a row is first inflated, since it is one object
 * shared by all rows. The position tag is rewritten on every bind, so a tap reports the row
 * currently shown. The listener turns the tag back into an int and passes it to the caller's
 * shareOnClick.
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

import java.util.HashMap;
import java.util.List;

public class SoftArticleListAdapter extends BaseAdapter {

	private List<HashMap<String, String>> data;
	private LayoutInflater inflater;
	private ImageLoader imgLoader;
	private ShareClickListener shareClickListener;
	private Context context;

	public SoftArticleListAdapter(Context c, List<HashMap<String, String>> data, ShareClickListener shareClickListener) {
		this.data = data;
		this.inflater = LayoutInflater.from(c);
		this.context = c;
		// 连接网络加载图片
		imgLoader = ImageLoader.getInstance(c.getApplicationContext());
		this.shareClickListener = shareClickListener;
	}

	public int getCount() {
		// data must be non-null, since size() is called without a check.
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.soft_article_list_cell, null);
			// 发布日期
			holder.dateTxt = (TextView) convertView.findViewById(R.id.txt_date);
			// 标题
			holder.titleTxt = (TextView) convertView.findViewById(R.id.txt_title);
			// 内容简介
			holder.desContentTxt = (TextView) convertView.findViewById(R.id.txt_des_content);
			// 图片
			holder.iconImageView = (ImageView) convertView.findViewById(R.id.img_icon);
			// 分享
			holder.shareLinearLayout = (LinearLayout) convertView.findViewById(R.id.lyout_share);
			// Set once per inflated view: every row uses the same listener instance, so recycling
			// never leaves the wrong one attached.
			holder.shareLinearLayout.setOnClickListener(shareClickListener);
			// 绑定ViewHolder
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled views alike, because a reused view still carries the position
		// of its previous row.
		holder.shareLinearLayout.setTag(position);

		HashMap<String, String> itemMap = data.get(position);
		holder.dateTxt.setText(itemMap.get("createTime"));
		holder.titleTxt.setText(itemMap.get("articleTitle"));
		holder.desContentTxt.setText(itemMap.get("desContent"));
		// 网路加载图片
		imgLoader.DisplayImage(itemMap.get("imgUrl"), holder.iconImageView);

		return convertView;
	}

	// ViewHolder
	private class ViewHolder {
		TextView dateTxt, titleTxt, desContentTxt;
		ImageView iconImageView;
		LinearLayout shareLinearLayout;
	}

	// 分享按钮点击接口
	public abstract static class ShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Unboxes the Integer tag set in getView. A missing tag or one of another type throws
			// here.
			shareOnClick((Integer) v.getTag(), v);
		}

		// 返回参数pos
		public abstract void shareOnClick(int pos, View v);
	}

}
