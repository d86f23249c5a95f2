package com.pelbelor.o2opay.common.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/** 保存到相册的图片目录 */
	private static final String SAVE_DIR = "O2OPay";

	public FileUtils() {
	}

	/**
	 * 将图片以JPEG格式保存到SD卡的图片目录下, 返回保存的文件
	 */
	public File saveBitmapToSDCard(String fileName, Bitmap bmp) {
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), SAVE_DIR);
		synchronized (FileUtils.class) {
			if (!dir.exists() && !dir.mkdirs()) {
				throw new IllegalStateException("无法创建目录: " + dir);
			}
		}
		File file = new File(dir, fileName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("保存图片失败: " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return file;
	}
}
