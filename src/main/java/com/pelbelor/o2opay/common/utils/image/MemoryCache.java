package com.pelbelor.o2opay.common.utils.image;

import android.graphics.Bitmap;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片内存缓存, 按最近使用顺序淘汰, 总大小不超过可用内存的1/8
 */
public class MemoryCache {

	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

	private long size = 0;

	private final long limit = Runtime.getRuntime().maxMemory() / 8;

	public synchronized Bitmap get(String key) {
		return cache.get(key);
	}

	public synchronized void put(String key, Bitmap bitmap) {
		Bitmap old = cache.put(key, bitmap);
		if (old != null) {
			size -= sizeOf(old);
		}
		size += sizeOf(bitmap);
		Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
		while (size > limit && it.hasNext()) {
			Map.Entry<String, Bitmap> entry = it.next();
			size -= sizeOf(entry.getValue());
			it.remove();
		}
	}

	/**
	 * 移除指定key的图片
	 */
	public synchronized void clearCacheByKey(String key) {
		Bitmap old = cache.remove(key);
		if (old != null) {
			size -= sizeOf(old);
		}
	}

	private static long sizeOf(Bitmap bitmap) {
		return bitmap == null ? 0 : (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
