/*
 * Acts as a promotion hub: its buttons open the course, article, material, QR card, face-to-face
 * and help-register screens, and toShare opens a share panel. On create, toLoadData runs on a
 * background thread and stores the share title, text, link and WeChat app id and secret in fields;
 * toShare reads those fields later. The handler only hides the progress indicator, and an
 * exception in the thread sends the base class's network-error message.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.user.HelpRegisterActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 推广赚钱
 */
public class PromotionActivity extends BaseActivity {

	private static final int CONN_LOAD_DATA_SUCCESS = 1;
	private static final int CONN_ACTIVE_SUCCESS = 9;
	/**
	 * The loader thread sets this field and the four below it together. They stay null until a
	 * successful load.
	 */
	private String msgTitle;

	private String sendMsg;
	private String msgUrl;
	private String wxAppId;
	private String wxAppSecret;

	/**
	 * For every message, including CONN_LOAD_DATA_SUCCESS, this only hides the progress indicator
	 * shown by toLoadData.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case CONN_LOAD_DATA_SUCCESS:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_activity);

		initViews();
		toLoadData();
	}

	private void initViews() {
	}

	public void toTemp(View v) {
		Toast.makeText(activity, "功能努力开发中...", Toast.LENGTH_SHORT).show();
	}

	public void toCourse(View v) {
		Intent intent = new Intent(this, CourseListActivity.class);
		startActivity(intent);
	}

	public void toSoftArticle(View v) {
		Intent intent = new Intent(this, SoftArticleListActivity.class);
		startActivity(intent);
	}

	public void toDownLoad(View v) {
		Intent intent = new Intent(this, MaterielActivity.class);
		startActivity(intent);
	}

	// 微信二维码名片
	public void toQrCard(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(activity, QrCardListActivity.class);
		startActivity(intent);
	}

	// 面对面推广
	public void toSpread(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(activity, FaceToFActivity.class);
		startActivity(intent);
	}

	// 帮助注册
	public void toReg(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		Intent intent = new Intent(activity, HelpRegisterActivity.class);
		startActivity(intent);
	}

	private void toLoadData() {
		showProgress();
		new Thread() {
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					HashMap<String, Object> result = HttpUtils.post(
							"restful/account/promotePageData", params, activity);
					if (isSuccessResponse(result)) {
						JSONObject json = (JSONObject) result.get("json");
						JSONObject underJson = json
								.getJSONObject("returnValue");
						// A key missing from returnValue becomes "", not null. So after any
						// successful load, toShare goes ahead even if the link is empty.
						msgTitle = underJson.optString("msgTitle", "");
						sendMsg = underJson.optString("sendMsg", "");
						msgUrl = underJson.optString("msgUrl", "");
						wxAppId = underJson.optString("wxAppId", "");
						wxAppSecret = underJson.optString("wxAppSecret", "");

						handler.sendEmptyMessage(CONN_LOAD_DATA_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();

	}

	/**
	 * Uses the fields set by toLoadData. A tap before they have loaded (still loading, or the load
	 * failed) shares nothing and says the data could not be had.
	 */
	public void toShare(View v) {
		if (CommonUtils.isFastDoubleClick()) {
			return;
		}
		// Only msgUrl is checked. Because the loader sets all five fields together, a non-null
		// msgUrl means the others are set too.
		if (msgUrl == null) {
			ToastUtils.showDataErrorToast(activity);
			return;
		}
		// 微信 appid appsecret
		PlatformConfig.setWeixin(wxAppId, wxAppSecret);
		// 新浪微博 appkey appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY",
				"YOUR_SINA_APP_SECRET");
		// QQ和Qzone appid appkey
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");

		// These four platforms appear in the share panel, in this order.
		SHARE_MEDIA[] displaylist = new SHARE_MEDIA[] {
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.SINA, SHARE_MEDIA.QQ };

		ApplicationInfo info =this.getApplicationInfo();
        // getIdentifier looks up a drawable named "icon" in the app's own package at run time and
        // returns 0 if no such resource exists.
        int resID =getResources().getIdentifier("icon", "drawable", info.packageName);     	
		// Builds the share from the loaded text, title and link plus the icon image, then opens
		// the platform chooser.
		new ShareAction(this)
		.setDisplayList(displaylist)
		.withText(sendMsg)
		.withTitle(msgTitle)
		.withTargetUrl(msgUrl)
		.withMedia(new UMImage(activity, resID)).open();
	}

}
