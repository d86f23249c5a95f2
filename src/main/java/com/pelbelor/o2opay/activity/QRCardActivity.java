/*
 * Shows a promotion QR card for the template id passed in the "tplId" intent extra, and can save
 * the rendered card to the gallery. onCreate reads the extra, binds the views and starts
 * toLoadData. That method posts the saved credentials on a background thread to a path ending in
 * the template id. On success the Base64 image goes into myQRCode and the handler decodes it on
 * the main thread. saveQrCard draws the scroll view into a bitmap, writes it to a file through
 * FileUtils and broadcasts a media-scan request for that file.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.FileUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/** 二维码名片详情
 */
public class QRCardActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;	
	private ImageView myQRCodeImg;
	private String myQRCode;	
	private String tplId;
	private ScrollView scrollView;
	/**
	 * Decodes the Base64 card image on the main thread once the loader thread has stored it in
	 * myQRCode.
	 */
	Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				Bitmap bitmap = null;
				try {
					//使用base64解码
					byte[] bytes = Base64.decode(myQRCode, Base64.DEFAULT);
					bitmap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// If decoding fails, bitmap is null and the image is cleared.
				myQRCodeImg.setImageBitmap(bitmap);			
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcard_activity);
		// If the extra is missing, tplId is null and string concatenation puts "null" at the end
		// of the request path.
		tplId = getIntent().getStringExtra("tplId");	
		initViews();
		toLoadData();
	}

	private void initViews() {
		myQRCodeImg = (ImageView) findViewById(R.id.img_myQRCode);
		scrollView = (ScrollView) findViewById(R.id.scrollbox);		
	}
	
	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");	
					String userId = sp.getString("USER_ID", "");	
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);					
					params.put("accessToken", accessToken);				
					// The template id is appended to the path. For example, tplId "3" gives
					// "restful/qrcode/spread-qr/3".
					HashMap<String, Object> result = HttpUtils.post("restful/qrcode/spread-qr/"+tplId, params, activity);
					if (isSuccessResponse(result)) {
						JSONObject json = (JSONObject) result.get("json");
						JSONObject underJson = json.getJSONObject("returnValue");			
						myQRCode = underJson.optString("myQRCode","");
						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {					
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
	
	/**
	 * Called from the layout. It renders the card panel to an image file and announces the file to
	 * the media scanner.
	 */
	public void saveQrCard (View v)
	{
		FileUtils fileUtils = new FileUtils();		
		LinearLayout panel = (LinearLayout)scrollView.findViewById(R.id.scrollbox_panel);
			// The bitmap height is the sum of the panel's children's laid-out heights. For
			// example, children of 400, 900 and 200 px give a bitmap 1500 px tall at the panel's
			// width.
			int sumHeight = 0;
			for (int i=0; i < panel.getChildCount(); i++)
			{
				sumHeight = sumHeight + panel.getChildAt(i).getHeight();
			}
			// ARGB_8888 uses four bytes per pixel, so a 1080 by 1500 card takes about 6.5 MB of
			// memory.
			Bitmap bmp = Bitmap.createBitmap(panel.getWidth(), sumHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			//paint the scrollview with the given Canvas, 
			scrollView.draw(canvas);
			// The file name is the current time in milliseconds plus ".jpg", so each save gets its
			// own name.
			File file = fileUtils.saveBitmapToSDCard(System.currentTimeMillis()+".jpg", bmp);	
			//通知系统相册刷新
    		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    		Uri uri = Uri.fromFile(file);
    		intent.setData(uri);
    		v.getContext().sendBroadcast(intent);
			ToastUtils.showNormalToast(activity, "保存相册成功!", false);
	}

}
