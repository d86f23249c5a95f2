package com.pelbelor.o2opay.common.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.pelbelor.o2opay.common.utils.Sha1Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片: 内存缓存 -> 文件缓存 -> 网络, 缓存的key为图片地址的SHA1;
 * 下载在线程池中, 解码和显示在主线程
 */
public class ImageLoader {

	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;

	public MemoryCache memoryCache = new MemoryCache();

	private final File cacheDir;

	/** 每个ImageView最后一次请求的地址(列表复用时以最后一次为准) */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final ExecutorService executorService = Executors.newFixedThreadPool(3);

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, 0);
	}

	/**
	 * 显示图片, 图片加载完成之前显示默认图片 defaultResId (为0时不显示)
	 */
	public void DisplayImage(String url, ImageView imageView, int defaultResId) {
		if (url == null || url.length() == 0) {
			imageViews.remove(imageView);
			setDefault(imageView, defaultResId);
			return;
		}
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(Sha1Util.SHA1(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			setDefault(imageView, defaultResId);
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	private void setDefault(ImageView imageView, int defaultResId) {
		if (defaultResId != 0) {
			imageView.setImageResource(defaultResId);
		} else {
			imageView.setImageDrawable(null);
		}
	}

	/** 图片的缓存文件, 没有时下载 */
	private File getFile(String url) {
		String key = Sha1Util.SHA1(url);
		File file = new File(cacheDir, key);
		if (file.exists()) {
			return file;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
			File tmp = new File(cacheDir, key + ".tmp");
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
				}
			} finally {
				os.close();
				is.close();
			}
			if (!tmp.renameTo(file)) {
				tmp.delete();
				return null;
			}
			return file;
		} catch (Exception e) {
			Log.e(TAG, "load image failed: " + url + " " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView)) {
				return;
			}
			final File file = getFile(url);
			if (file == null) {
				return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap == null) {
						file.delete();
						return;
					}
					memoryCache.put(Sha1Util.SHA1(url), bitmap);
					if (!imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
