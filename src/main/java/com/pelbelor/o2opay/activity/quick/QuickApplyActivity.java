/*
 * Loads the signed-in user's real name, ID card number and phone from "restful/quickPass/selfInfo"
 * on a background thread when the screen opens, and keeps them in fields. toSelf shows a
 * confirmation dialog with the phone and ID card. Its positive button posts to
 * "restful/quickPass/self-apply" on another thread, stores the returned applyUrl and sends
 * HANDLER_SUCCESS. The main-thread handler then opens WebChromeActivity on that URL. toHelp
 * instead opens QuickHelpApplyActivity, and exceptions in either request are reported through the
 * inherited baseHandler as a network error.
 */
package com.pelbelor.o2opay.activity.quick;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.WebChromeActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 云闪付申请
 */
public class QuickApplyActivity extends BaseActivity {
	
	//成功
 	private static final int LOAD_SUCCESS = 1;
 	/**
 	 * Only this code has a case in the handler; LOAD_SUCCESS falls to the default branch and just
 	 * hides the progress indicator.
 	 */
 	private static final int HANDLER_SUCCESS = 2;
 	/**
 	 * Written by the apply thread before HANDLER_SUCCESS is sent, so the handler sees the fresh
 	 * value when it builds the intent.
 	 */
 	private String applyUrl;
    
    /**
     * Filled by loadData and null until that request succeeds; realName is stored but only phone
     * and idCard are shown in the dialog.
     */
    private String realName;
	private String idCard;
	private String phone;

	/**
	 * Created while the activity is built on the main thread, so it runs on the main looper and
	 * may touch views and start activities; every message first hides the progress indicator.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HANDLER_SUCCESS:
                ToastUtils.showNormalToast(activity, "信息已提交！", false);
                Intent intent = new Intent(activity, WebChromeActivity.class);
                intent.putExtra("title", "云闪付");
                intent.putExtra("url", applyUrl);
                startActivity(intent);
                break;
			default:
				break;
			}

		}

	};
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_apply_activity);

        // 获取界面元素
        initViews();
        
        // 获取个人信息
        loadData();
    }
    
    /**
     * 初始化各项视图组件
     */
    private void initViews() {
    	
    }
    //确认申请信息
    public void toSelf(View view) {
    	
    	// Opening the dialog sends nothing yet; the request goes out only from its positive
    	// button.
    	showCustomizeDialog();
    	
	}
    //协助申请
    public void toHelp(View view) {
		// Skips the tap when it follows the previous one too quickly, so two help screens are not
		// stacked.
		if(!CommonUtils.isFastDoubleClick()){ 
	        Intent intent = new Intent(activity, QuickHelpApplyActivity.class);
            startActivity(intent);
		}
	}
    
    /**
     * 获取主要数据
     */
    private void loadData() {
        // 启动线程获取数据
        new Thread() {
            public void run() {
                try {
                    // 提交数据请求,获取匹配结果对象
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = sharedPrefs.getString("ACCESS_TOKEN", "");
                    String userId = sharedPrefs.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    
                    // Sends only the stored user id and access token; the server answers with the
                    // profile for that account.
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/quickPass/selfInfo", params, activity);
                    // When the response is not a success, this thread sends no message and the
                    // fields keep their previous values.
                    if (isSuccessResponse(resultMap)) {
                    	JSONObject rootJson = (JSONObject) resultMap.get("json");
                        // 解析出返回对象
                        JSONObject returnValue = rootJson.getJSONObject("returnValue");
                        realName = returnValue.optString("realName","");
                        idCard = returnValue.optString("idCard","");
                        phone = returnValue.optString("phone","");
                        handler.sendEmptyMessage(LOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    // Any failure, including JSON parsing errors, is reported the same way as a
                    // network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            };
        }.start();
    }
    
    private void showCustomizeDialog() {
		AlertDialog.Builder customizeDialog = new AlertDialog.Builder(this,R.style.AlertDialog);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_self_quick, null);
		TextView tv_tip = (TextView) dialogView.findViewById(R.id.txt_tip);
		TextView tv_phone = (TextView) dialogView.findViewById(R.id.txt_phone);
		TextView tv_idCard = (TextView) dialogView.findViewById(R.id.txt_idCard);
		// Marked up as HTML so Html.fromHtml renders the middle clause in red inside the tip text.
		String tipStr = "后续填写的申卡表单<font color='#FF0000'>必须与您注册平台身份信息保持一致</font>,请仔细确认，否则将无法查询订单.";
		tv_tip.setText(Html.fromHtml(tipStr));
		tv_phone.setText(phone);
		tv_idCard.setText(idCard);
		// Back and outside taps do not dismiss the dialog, so the user must choose confirm or
		// cancel.
		customizeDialog.setCancelable(false);
		customizeDialog.setView(dialogView);
		customizeDialog.setPositiveButton("确定申请", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
					apply();
			}
		})
				.setNegativeButton("取消",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		customizeDialog.show();
	}
    
    /**
     * Shows progress before the thread starts; the handler hides it when HANDLER_SUCCESS arrives.
     */
    private void apply() {
    	showProgress();
		new Thread() {
			public void run() {
				try {
					// 提交数据请求,获取匹配结果对象
					SharedPreferences sharedPrefs = PreferenceManager
							.getDefaultSharedPreferences(activity);
					String accessToken = sharedPrefs.getString("ACCESS_TOKEN",
							"");
					String userId = sharedPrefs.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);

					HashMap<String, Object> resultMap = HttpUtils.post(
							"restful/quickPass/self-apply", params, QuickApplyActivity.this);
					if (isSuccessResponse(resultMap)) {
						JSONObject rootJson = (JSONObject) resultMap
								.get("json");

						JSONObject returnValue = rootJson.getJSONObject("returnValue");
						// optString without a default yields an empty string when the key is
						// missing, so the WebView may be opened with "".
						applyUrl = returnValue.optString("applyUrl");
						
						// Sent only after applyUrl is assigned, so the handler never reads a stale
						// URL for this request.
						handler.sendEmptyMessage(HANDLER_SUCCESS);
					}
				} catch (Exception e) {
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			};
		}.start();
	}
    
    

}
