package com.pelbelor.o2opay.common.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 启动页广告图片的Gallery
 */
@SuppressWarnings("deprecation")
public class LogoGallery extends Gallery {

	public LogoGallery(Context context) {
		super(context);
	}

	public LogoGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LogoGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
