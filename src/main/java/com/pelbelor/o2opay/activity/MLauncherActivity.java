/*
 * Shows splash ad images and then moves on to the login screen. loadData parses a JSON string
 * stored in default preferences under "SPLASH_AD_IMAGE" on a worker thread, fills imgList with
 * each entry's "imgURL" and sends SHOW_AD_IMAGES. handler then builds the gallery with one radio
 * indicator per image. With a single image, login starts after a 3000 ms delay; with several, the
 * go-next button appears on the last image. goNext starts LoginActivity and finishes this screen.
 * Selecting an item also trims the adapter's static visible-item map and the image memory cache to
 * the selected item and its neighbours.
 */
package com.pelbelor.o2opay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.user.LoginActivity;
import com.pelbelor.o2opay.adapter.ADGalleryAdapter;
import com.pelbelor.o2opay.common.utils.LogoGallery;
import com.pelbelor.o2opay.common.utils.Sha1Util;
import com.pelbelor.o2opay.common.utils.image.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MLauncherActivity extends Activity {

    private static final int SHOW_AD_IMAGES = 1;

    private static final int GO_NEXT_ACTIVITY = 2;

	private RadioGroup radioGroup;

	private LogoGallery gallery;
	
	private Button goNextButton;

	/**
	 * Filled on the worker thread before SHOW_AD_IMAGES is sent, then read on the UI thread by the
	 * gallery setup and the selection listener.
	 */
	private ArrayList<String> imgList;

	private ADGalleryAdapter galleryAdapter;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_AD_IMAGES:
				initAuctionGallery();
				// One image means no indicator and no go-next button, so the screen advances on
				// its own after 3000 ms; with more images the user has to reach the last one.
				if(imgList.size() == 1){
					handler.sendEmptyMessageDelayed(GO_NEXT_ACTIVITY, 3000);
				}
				break;
            case GO_NEXT_ACTIVITY:
                goNext(null);
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mlauncher_activity);

		gallery = (LogoGallery) findViewById(R.id.gallery);
		radioGroup = (RadioGroup) findViewById(R.id.rg_auction);
		goNextButton = (Button) findViewById(R.id.btn_go_next);

		loadData();

	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		new Thread() {
			public void run() {
				try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MLauncherActivity.this);
                    // A missing preference or malformed JSON throws here and is swallowed below,
                    // so no message is sent; an empty or absent "adList" also sends nothing.
                    String content = preferences.getString("SPLASH_AD_IMAGE", null);
					JSONObject obj = new JSONObject(content);
					
					imgList = new ArrayList<String>();
					JSONArray array = obj.optJSONArray("adList");
					if(array != null && array.length() > 0){
						int imgsLen = array.length();
						for(int i = 0; i < imgsLen; i ++){
							JSONObject tempObj = array.getJSONObject(i);
							imgList.add(tempObj.optString("imgURL"));
						}
						handler.sendEmptyMessage(SHOW_AD_IMAGES);
					}
				} catch (Exception e) {
					
				}
			}
		}.start();
	}
	
	/**
	 * 初始化广告
	 */
	private void initAuctionGallery() {
		// Guards against the list being unset or empty, so no adapter or indicators are created in
		// that case.
		if (imgList == null || imgList.size() == 0)
			return;
		galleryAdapter = new ADGalleryAdapter(this, imgList);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemSelectedListener(new AuctionGalleryOnItemSelectedListener());

		// One LayoutParams instance, sized from dimension resources, is shared by every indicator
		// button added below.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		params.width = (int) getResources().getDimension(R.dimen.gallery_indicate_width);
		params.height = (int) getResources().getDimension(R.dimen.gallery_indicate_height);
		params.leftMargin = (int) getResources().getDimension(R.dimen.gallery_indicate_left_margin);

		int dataListLen = imgList.size();
		// A single image gets no visible indicator row.
		if (dataListLen <= 1) {
			radioGroup.setVisibility(View.GONE);
		} else {
			radioGroup.setVisibility(View.VISIBLE);
		}
		// Old buttons are removed first, so repeated calls do not stack indicators.
		radioGroup.removeAllViews();
		// Runs from 1 to dataListLen, creating exactly one button per image, so child index i
		// matches gallery position i in onItemSelected.
		for (int i = 1; i <= dataListLen; i++) {
			RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.gallery_indicate_normal, null);
			rb.setLayoutParams(params);
			radioGroup.addView(rb);
		}

	}

	private class AuctionGalleryOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			
			// The go-next button shows only on the last image, and only when there is more than
			// one.
			if(position == imgList.size() - 1 && imgList.size() != 1 ){
				goNextButton.setVisibility(View.VISIBLE);
			} else {
				goNextButton.setVisibility(View.GONE);
			}
			
			((RadioButton) radioGroup.getChildAt(position)).setChecked(true);

			// Release cached images that are not adjacent to the selected item
			ArrayList<String> urlList = new ArrayList<String>();
			ArrayList<Integer> posList = new ArrayList<Integer>();
			// Keys are item positions stored as strings. Positions within one of the selected item
			// are kept: with position 4, entries 3, 4 and 5 stay, while entries 0 and 7 are
			// collected for removal.
			for (String key : ADGalleryAdapter.itemVisiableMap.keySet()) {
				int pos = Integer.parseInt(key);
				if (pos >= position - 1 && pos <= position + 1) {
					continue;
				}
				posList.add(pos);
				urlList.add(ADGalleryAdapter.itemVisiableMap.get(key));
			}
			// Removal happens in a second loop, so the key set is not changed while it is being
			// iterated.
			for (Integer pos : posList) {
				// pos + "" rebuilds the string form of the key that was parsed above.
				ADGalleryAdapter.itemVisiableMap.remove(pos + "");
			}
			ImageLoader imageLoader = ImageLoader.getInstance(getApplicationContext());
			for (String url : urlList) {
				// The memory cache is keyed by the SHA1 of each image URL, so each collected URL
				// is hashed the same way to clear its bitmap.
				imageLoader.memoryCache.clearCacheByKey(Sha1Util.SHA1(url));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {

		}
	}
	
	/**
	 * 跳转到登录界面
	 */
	public void goNext(View view){
		// Called from the delayed message with a null view, and also usable as a click handler;
		// finish keeps this screen out of the back stack.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

}
