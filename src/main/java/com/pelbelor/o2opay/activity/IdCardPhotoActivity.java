/*
 * Shows the result of an ID check passed in the intent. It reads "compresult" and "imgStr", and
 * only when compresult is "true" does it decode the Base64 photo into the image view.
 */
package com.pelbelor.o2opay.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;

/**
 * 认证结果
 */
public class IdCardPhotoActivity extends BaseActivity {

	private ImageView img;
	private TextView qResultView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idcard_photo_activity);
		initViews();
	}
	
	private void initViews(){
		img = (ImageView) findViewById(R.id.img); 
		qResultView = (TextView) findViewById(R.id.q_result);
		
		// Only the exact string "true" counts as a match; any other value shows the mismatch text
		// and no photo.
		if(getIntent().getStringExtra("compresult").equals("true")){
			qResultView.setText("姓名与身份证号一致");
			Bitmap bitmap = null;
			try {
				// 将返回的图片字符串转换成图片
				byte[] bytes = Base64.decode(getIntent().getStringExtra("imgStr"), Base64.DEFAULT);
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If decoding throws or yields no bitmap, null is passed here and the image view shows
			// nothing.
			img.setImageBitmap(bitmap);
	
		} else{
			qResultView.setText("姓名与身份证号不一致");
		}

		
	}


}
