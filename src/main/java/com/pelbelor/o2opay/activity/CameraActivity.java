/*
 * Launches the system camera so it writes a photo to a newly generated file path, then returns
 * that path to the caller under the "path" extra, or cancels. strImgPath survives activity
 * recreation through onSaveInstanceState. That lets onActivityResult still check the file after
 * the activity is rebuilt.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.utils.FileUtils;

import java.io.File;

/**
 * 拍照:打开系统相机,拍好后把照片路径(extra "path")返回
 */
public class CameraActivity extends BaseActivity {

	/**
	 * Request code, matched again in onActivityResult.
	 */
	private static final int PHOTO_FROM_CAMERA = 1;
	private String strImgPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When restored, the camera was already launched, so only the path is recovered and no
		// second capture starts.
		if (savedInstanceState != null) {
			strImgPath = savedInstanceState.getString("path");
			return;
		}
		// Without mounted storage the activity finishes with no result set, so the caller receives
		// RESULT_CANCELED.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, "没有sd卡", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		File out = new File(FileUtils.generateImgePathInStoragePath());
		strImgPath = out.getAbsolutePath();
		Uri imgUri;
		// From API 24 a file Uri handed to another app is rejected, so a content Uri from the
		// FileProvider authority is used instead.
		if (Build.VERSION.SDK_INT >= 24) {
			imgUri = FileProvider.getUriForFile(activity, "com.pelbelor.o2opay.fileprovider", out);
		} else {
			imgUri = Uri.fromFile(out);
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
		startActivityForResult(intent, PHOTO_FROM_CAMERA);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved here so the path outlives the activity being destroyed while the camera is in
		// front.
		outState.putString("path", strImgPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Success needs both RESULT_OK and a file that actually exists at the path; anything else
		// cancels.
		if (requestCode == PHOTO_FROM_CAMERA && resultCode == RESULT_OK && new File(strImgPath).exists()) {
			Intent intent = new Intent();
			intent.putExtra("path", strImgPath);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
