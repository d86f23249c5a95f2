/*
 * Gallery adapter showing one full-size image per URL through the ImageLoader, with a transparent
 * placeholder. Each displayed position and URL is recorded in a static map.
 */
package com.pelbelor.o2opay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 启动页广告图Gallery Adapter
 *
 */
public class ADGalleryAdapter extends BaseAdapter {
	private ArrayList<String> imgList;
	private Context context;
	private ImageLoader imageLoader;

	/**
	 * 已显示的图片: key为位置(字符串), value为图片地址; MLauncherActivity据此释放不相邻图片的缓存
	 */
	public static HashMap<String, String> itemVisiableMap = new HashMap<String, String>();

	public ADGalleryAdapter(Context c, ArrayList<String> imgList) {
		this.imgList = imgList;
		this.context = c;
		imageLoader = ImageLoader.getInstance(c.getApplicationContext());
	}

	@Override
	public int getCount() {
		// A null list counts as zero items.
		return imgList == null ? 0 : imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// New views fill the gallery cell and stretch the image with FIT_XY; recycled views are
		// reused as they are.
		if (convertView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			imageView = (ImageView) convertView;
		}

		String url = imgList.get(position);
		// The map is static and is not cleared here, so entries outlive this adapter; a redrawn
		// position overwrites its URL.
		itemVisiableMap.put(String.valueOf(position), url);
		imageLoader.DisplayImage(url, imageView, R.mipmap.transparent);
		return imageView;
	}

}
