/*
 * Shows promotional material posts. Each row has a creation time, a piece of copy text, up to nine
 * images taken from a JSON array of URLs, and copy and download buttons. Click handling is handed
 * to two abstract listener classes supplied by the caller. One instance of each is attached to
 * every matching button at inflation. Each button's tag, reset to the row position on every bind,
 * is what their onClick reads to pass a position on to the subclass callback.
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

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推广素材列表adapter
 *
 */
public class MaterielListAdapter extends BaseAdapter {
	/**
	 * Ids of the nine image slots in the cell layout. holder.imgs is sized from this array, so a
	 * post with more URLs than slots shows only the first nine.
	 */
	private static final int[] IMG_IDS = { R.id.img_1, R.id.img_2, R.id.img_3, R.id.img_4, R.id.img_5,
			R.id.img_6, R.id.img_7, R.id.img_8, R.id.img_9 };

	/**
	 * Values are Objects because imgList holds a parsed JSON value, while createTime and
	 * copyWriter are cast to String in getView; any other type under those two keys throws
	 * ClassCastException.
	 */
	private ArrayList<HashMap<String, Object>> dataList;
	private LayoutInflater inflater;
	private ImageLoader imgLoader;
	private CopyClickListener copyClickListener;
	private DownLoadClickListener downLoadClickListener;

	public MaterielListAdapter(Context c, ArrayList<HashMap<String, Object>> dataList,
			CopyClickListener copyClickListener, DownLoadClickListener downLoadClickListener) {
		this.dataList = dataList;
		this.inflater = LayoutInflater.from(c);
		imgLoader = ImageLoader.getInstance(c.getApplicationContext());
		this.copyClickListener = copyClickListener;
		this.downLoadClickListener = downLoadClickListener;
	}

	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.materiel_list_cell, null);
			// 发布时间
			holder.createTimeTxt = (TextView) convertView.findViewById(R.id.txt_createTime);
			// 文案
			holder.copyWriterTxt = (TextView) convertView.findViewById(R.id.txt_copyWriter);
			// 图片
			holder.imgs = new ImageView[IMG_IDS.length];
			for (int i = 0; i < IMG_IDS.length; i++) {
				holder.imgs[i] = (ImageView) convertView.findViewById(IMG_IDS[i]);
			}
			// 复制文案
			holder.copyBtn = (Button) convertView.findViewById(R.id.btn_copy);
			// A single listener instance serves all rows and tells them apart only by the position
			// tag set after binding, so attaching it once at inflation is enough.
			holder.copyBtn.setOnClickListener(copyClickListener);
			// 保存图片
			holder.downLoadBtn = (Button) convertView.findViewById(R.id.btn_download);
			holder.downLoadBtn.setOnClickListener(downLoadClickListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 每次绑定都设行号, 回收的行报告当前的位置
		holder.copyBtn.setTag(position);
		holder.downLoadBtn.setTag(position);

		HashMap<String, Object> itemMap = dataList.get(position);
		holder.createTimeTxt.setText((String) itemMap.get("createTime"));
		holder.copyWriterTxt.setText((String) itemMap.get("copyWriter"));
		// imgList为服务端原样的JSON值, 不是数组时不显示图片
		Object imgList = itemMap.get("imgList");
		// A missing or non-array imgList becomes an empty array, which hides all nine slots.
		JSONArray imgArray = imgList instanceof JSONArray ? (JSONArray) imgList : new JSONArray();
		for (int i = 0; i < holder.imgs.length; i++) {
			// For 4 URLs, slots 0 to 3 are shown and slots 4 to 8 are set to GONE, collapsing
			// their space. Shown slots are set VISIBLE again because a recycled cell may have had
			// them hidden.
			if (i < imgArray.length()) {
				holder.imgs[i].setVisibility(View.VISIBLE);
				// optString(i) gives the text form of element i, or an empty string if that
				// element is null.
				imgLoader.DisplayImage(imgArray.optString(i), holder.imgs[i], R.mipmap.transparent);
			} else {
				holder.imgs[i].setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private class ViewHolder {
		TextView createTimeTxt, copyWriterTxt;
		ImageView[] imgs;
		Button copyBtn, downLoadBtn;
	}

	// 复制文案按钮点击接口
	public abstract static class CopyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast expects the Integer tag that getView sets, so this listener only works on
			// buttons bound by this adapter.
			copyOnClick((Integer) v.getTag(), v);
		}

		// 返回参数position
		public abstract void copyOnClick(int position, View v);
	}

	// 保存图片按钮点击接口
	public abstract static class DownLoadClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			downLoadOnClick((Integer) v.getTag(), v);
		}

		// 返回参数position
		public abstract void downLoadOnClick(int position, View v);
	}

}
