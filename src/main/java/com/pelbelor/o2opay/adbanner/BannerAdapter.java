package com.pelbelor.o2opay.adbanner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelbelor.o2opay.common.utils.image.ImageLoader;
import com.pelbelor.o2opay.model.BannerBean;

/**
 * 首页广告图片适配器
 */
public class BannerAdapter extends BannerBaseAdapter<BannerBean> {

	private final ImageLoader imageLoader;

	public BannerAdapter(Context context) {
		super(context);
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	protected View createView(BannerBean itemData) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.DisplayImage(itemData.getImgUrl(), imageView);
		return imageView;
	}
}
