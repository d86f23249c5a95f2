/*
 * Shows a QR code image that arrives as a Base64 string in the "imgStr" intent extra, decoding it
 * into a bitmap and setting that bitmap on the layout's image view.
 */
package com.pelbelor.o2opay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;

/**
 * 二维码图片
 */
public class SKQRCodeActivity extends BaseActivity {

	private ImageView img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sk_qrcode_activity);
		initViews();
	}

	private void initViews() {
		img = (ImageView) this.findViewById(R.id.img);
		String imStr = this.getIntent().getStringExtra("imgStr");
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray = Base64.decode(imStr, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		img.setImageBitmap(bitmap);
	}
}
