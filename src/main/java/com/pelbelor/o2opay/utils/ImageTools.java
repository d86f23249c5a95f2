/*
 * Decodes the image file at a Uri's path in two passes. The first reads only its size, and the
 * second decodes it with a power-of-two inSampleSize so the longer side comes out near MAX_SIZE.
 */
package com.pelbelor.o2opay.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * 图片处理工具
 */
public class ImageTools {

	/** 解码图片的最大边长, 超过时按2的倍数缩小, 避免内存溢出 */
	private static final int MAX_SIZE = 2048;

	/**
	 * 读取 file:// Uri 对应的图片, 失败时返回 null
	 */
	public static Bitmap decodeUriAsBitmap(Uri uri) {
		if (uri == null || uri.getPath() == null) {
			return null;
		}
		String path = uri.getPath();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Unreadable files and non-images leave the dimensions at zero or below, and return null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// Integer division: for 5000x3000, 5000/1 and 5000/2=2500 exceed 2048, and 5000/4=1250
		// does not, so sampleSize is 4 and about 1250x750 is decoded.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		// Fresh Options clear inJustDecodeBounds so pixels are really decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
