/*
 * Handles image files in one directory on external storage. It builds unused timestamped jpg
 * paths, starts the system crop activity from one file into another, and writes a Bitmap as JPEG.
 * saveBitmapByQuality gets its target from generateImgePathInStoragePath and writes it through
 * saveBitmap. From Android N on, FileProvider content Uris are used; below that, file Uris.
 */
package com.pelbelor.o2opay.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照上传用到的图片文件工具
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/** 图片保存目录(与拍照目录相同) */
	private static final String IMG_DIR = "CONSDCGMPIC";

	/**
	 * Must match the authority of the FileProvider declared for the app, otherwise getUriForFile
	 * fails.
	 */
	private static final String FILE_PROVIDER_AUTHORITY = "com.pelbelor.o2opay.fileprovider";

	/**
	 * 在SD卡图片目录下生成一个新的(不存在的) jpg 文件路径, 目录不存在时创建
	 */
	public static synchronized String generateImgePathInStoragePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), IMG_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the time to the millisecond. If X.jpg exists, the loop tries X_1.jpg,
		// X_2.jpg and so on until a name is free. No file is created here.
		String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
		File file = new File(dir, name + ".jpg");
		for (int i = 1; file.exists(); i++) {
			file = new File(dir, name + "_" + i + ".jpg");
		}
		return file.getAbsolutePath();
	}

	/**
	 * 调用系统裁剪图片, 结果写入 outFile, 在 activity 的 onActivityResult(requestCode) 中返回
	 */
	public static void startPhotoZoom(Activity activity, File srcFile, File outFile, int requestCode) {
		Uri srcUri;
		Uri outUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			srcUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, srcFile);
			outUri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, outFile);
		} else {
			srcUri = Uri.fromFile(srcFile);
			outUri = Uri.fromFile(outFile);
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(srcUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		// With return-data false the crop app writes its result to EXTRA_OUTPUT instead of putting
		// a bitmap in the result Intent.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outUri);
		// 输出文件的写权限需要通过ClipData授予裁剪程序
		ClipData clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outUri);
		// The source is added as a second item so the read grant also reaches it.
		clipData.addItem(new ClipData.Item(srcUri));
		intent.setClipData(clipData);
		// The flags grant access to the Uris in the data and in the ClipData.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, e.toString());
			Toast.makeText(activity, "没有可用的图片裁剪程序!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 按指定质量把图片压缩保存为新的 jpg 文件, 返回文件路径; 失败时返回 null
	 */
	public static String saveBitmapByQuality(Bitmap bitmap, int quality) {
		// A null bitmap returns null before any path is generated.
		if (bitmap == null) {
			return null;
		}
		File file = new File(generateImgePathInStoragePath());
		return saveBitmap(bitmap, quality, file) ? file.getAbsolutePath() : null;
	}

	private static boolean saveBitmap(Bitmap bitmap, int quality, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress reports an encoding failure by returning false, not by throwing, and that
			// value becomes the result.
			boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return ok;
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		} finally {
			// Closing in finally runs after success and after an exception alike. A failure to
			// close is ignored because the result is already decided.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
