/*
 * Repayment home screen. On creation it shows a progress indicator and starts a worker thread that
 * posts the stored user id and access token to the repayment home-page endpoint. The thread keeps
 * the returned irStatus and then signals the handler, which hides the progress indicator. The
 * click methods combine irStatus with the authStatus preference to decide whether to open a
 * repayment screen or show a toast. Until a load succeeds, irStatus is null, so the service-gated
 * actions report the service as not opened.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.SpreadActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 
 *还款首页
 *
 */
public class IrHome2Activity extends BaseActivity  {

	/**
	 * Message code the load thread sends only after irStatus has been stored.
	 */
	private static final int HTTP_CONN_SUCCESS 	= 0x01;
	private static final String[] NAME_ARRAY 	= new String[]{"卡列表","我要提现","我要升级","信小秘账单"};
	private static final Integer[] IMG_ARRAY 	= new Integer[]{R.mipmap.ir_01_icon,R.mipmap.ir_02_icon,R.mipmap.ir_03_icon,R.mipmap.ir_04_icon};
	/**
	 * Service status from the last successful load. It is written on the worker thread and read by
	 * the click methods, and it is null before any load succeeds. Only "10" passes the service
	 * checks.
	 */
	private String irStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ir_home2_activity);
		initViews();
		toLoadData();
	}
	
	/**
	 * TODO 初始化
	 */
	private void initViews() {
		
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				
				break;
			}
		}
	};
	
	/**
	 * TODO 菜单点击事件
	 * @param pos
	 */
	private void itemClick(int pos) {
		// authStatus is read fresh on every click, so a value saved after the screen opened still
		// counts. A missing key yields "", which fails the "10" check.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    	String authStatus = sp.getString("authStatus", "");
		switch (pos) {
		case 0:
			// The service check comes before the verification check. A user whose authStatus is
			// "10" but whose irStatus is, for example, "" still gets the service-not-opened toast.
			if("10".equals(irStatus)){
				if("10".equals(authStatus)){
					Intent planListIntent = new Intent(activity, IrPlanListActivity.class);
					activity.startActivity(planListIntent);
				}else{
					Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, "服务未开通,请先开通服务!", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			Intent spreadIntent = new Intent(activity, SpreadActivity.class);
			activity.startActivity(spreadIntent);
			break;
		case 2:
			Toast.makeText(activity, "功能努力开发中...", Toast.LENGTH_SHORT).show();//TODO 敬请期待
			break;
		case 3:
			Intent billListIntent = new Intent(activity, IrBillListActivity.class);
			activity.startActivity(billListIntent);
			break;	
		}
	}
	
	
	/**
	 * 计划还款
	 * @param view
	 */
	public void toIr1(View view) {
		// Taps that CommonUtils.isFastDoubleClick() flags are ignored.
		if(!CommonUtils.isFastDoubleClick()){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String authStatus = sp.getString("authStatus", "");
			// Only authStatus gates this path; irStatus is not consulted here, unlike toAddCard
			// and the position-0 menu item.
			if("10".equals(authStatus)){
				Intent intent = new Intent(activity, IrPlanListActivity.class);
				activity.startActivity(intent);
			}else{
				Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * 工作日双倍
	 * @param view
	 */
	public void toIr2(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
			String authStatus = sp.getString("authStatus", "");
			if("10".equals(authStatus)){
				Intent intent = new Intent(activity, IrBcPlanListActivity.class);
				activity.startActivity(intent);
			}else{
				Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * TODO 开通还款APP
	 * @param view
	 */
	public void toOpen(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			Intent intent = new Intent(activity,IrUpgradeActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * TODO 添加信用卡
	 * @param view
	 */
	public void toAddCard(View view) {
		if(!CommonUtils.isFastDoubleClick()){
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	    	String authStatus = sp.getString("authStatus", "");
			// Same two-step gate as the position-0 menu item: irStatus "10" first, then authStatus
			// "10".
			if("10".equals(irStatus)){
				if("10".equals(authStatus)){
					Intent addCardIntent = new Intent(activity, AddCreditCardActivity.class);
					startActivity(addCardIntent);
				}else{
					Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(activity, "服务未开通,请先开通服务!", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * TODO 加载还款数据
	 */
	private void toLoadData() {
		showProgress();
		// HttpUtils.post blocks, so it runs on a new thread, and results reach the main thread
		// only as handler messages.
		new Thread() {
			@Override
			public void run() {
				try {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = sp.getString("ACCESS_TOKEN", "");
					String userId = sp.getString("USER_ID", "");
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					String payUrl = "/restful/repayplan/homePage";
					// Sends userId and accessToken from preferences; either one is sent as "" when
					// it was never saved.
					HashMap<String, Object> resultMap = HttpUtils.post(payUrl, params, activity);
					// When isSuccessResponse rejects the result, this thread sends no message at
					// all.
					if (isSuccessResponse(resultMap)) {
						JSONObject jsonRootObject = (JSONObject) resultMap.get("json");
						JSONObject returnValueJson = jsonRootObject.getJSONObject("returnValue");
						
						// optString returns "" when the key is absent, so a reply without irStatus
						// leaves the gated actions locked.
						irStatus =  returnValueJson.optString("irStatus");
						
						// Sent after the assignment, so irStatus is already set when the main
						// thread handles the message.
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					} 
				} catch (Exception e) {
					// Any exception, including a missing returnValue object or a failed cast, goes
					// to the base class handler as a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
}
