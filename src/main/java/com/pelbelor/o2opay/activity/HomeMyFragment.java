/*
 * Builds the account page: it inflates home_fragment_my, wires the rows and the upgrade button to
 * listeners that open other screens or show a toast, and loads the user's profile in the
 * background. loadUserInfo posts the stored user id and access token on a worker thread, copies
 * four strings from returnValue into fields and sends HTTP_CONN_SUCCESS to handler, which puts
 * three of them into text views. isSuccessResponse screens each reply and posts error codes to the
 * same handler. merchantRank and the stored authStatus decide which screen some rows open.
 */
package com.pelbelor.o2opay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.activity.user.LoginActivity;
import com.pelbelor.o2opay.activity.user.MarketListActivity;
import com.pelbelor.o2opay.activity.user.MobileModifyActivity;
import com.pelbelor.o2opay.activity.user.PwdModifyActivity;
import com.pelbelor.o2opay.activity.user.UserModifyActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.JSONObjectUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeMyFragment  extends Fragment {
    
	private LinearLayout mobileLyout;
	private LinearLayout aboutLyout;
	private LinearLayout noviceLyout;
	// 实名认证
	private LinearLayout smrzLayout;
	// 商户权益
	private LinearLayout shqyLayout;
	// 我的团队
	private LinearLayout myteamLayout;
	// 交易流水
	private LinearLayout jyjlLayout;
	// 修改密码
	private LinearLayout mmczLayout;
	// 我要推广
	private LinearLayout tuiguangLayout;
	// 升级VIP
	private LinearLayout sjvipLayout;
	// 退出登录
	private LinearLayout loginOutLayout;
	private Button sjButton;
	/**
	 * Finds each row and attaches its listener; every id used here must exist in home_fragment_my,
	 * or the following setOnClickListener call throws NullPointerException.
	 */
	private void initViews(View v){
		mobileLyout = (LinearLayout)v.findViewById(R.id.lyout_mobile);
		
		aboutLyout = (LinearLayout)v.findViewById(R.id.lyout_about);
		noviceLyout = (LinearLayout)v.findViewById(R.id.lyout_novice);
		smrzLayout = (LinearLayout)v.findViewById(R.id.lyout_smrz);
		marketLayout = (LinearLayout)v.findViewById(R.id.lyout_market);
		myteamLayout = (LinearLayout)v.findViewById(R.id.lyout_myteam);
		
		shqyLayout = (LinearLayout)v.findViewById(R.id.lyout_shqy);
		jyjlLayout = (LinearLayout)v.findViewById(R.id.lyout_jyjl);
		mmczLayout = (LinearLayout)v.findViewById(R.id.lyout_mmcz);
		tuiguangLayout = (LinearLayout)v.findViewById(R.id.lyout_tuiguang);
		loginOutLayout = (LinearLayout)v.findViewById(R.id.lyout_loginout);
		sjButton = (Button)v.findViewById(R.id.btn_sj);
		
		
		mobileLyout.setOnClickListener(new MobileCenterOnClickListener());
		aboutLyout.setOnClickListener(new AboutCenterOnClickListener());
		noviceLyout.setOnClickListener(new NoviceCenterOnClickListener());
		smrzLayout.setOnClickListener(new RealNameCenterOnClickListener());
		marketLayout.setOnClickListener(new MarketCenterOnClickListener());
		myteamLayout.setOnClickListener(new MyteamCenterOnClickListener());
		shqyLayout.setOnClickListener(new ShqyCenterOnClickListener());
		jyjlLayout.setOnClickListener(new TradeCenterOnClickListener());
		mmczLayout.setOnClickListener(new PwdModifyCenterOnClickListener());
		tuiguangLayout.setOnClickListener(new TuiguangCenterOnClickListener());
		loginOutLayout.setOnClickListener(new LoginOutOnClickListener());
		sjButton.setOnClickListener(new SjvipCenterOnClickListener());
		mybankCardLyout = (LinearLayout)v.findViewById(R.id.lyout_mybankcard);
		mybankCardLyout.setOnClickListener(new MybankCardCenterOnClickListener());
		
		merRankTxt = (TextView)v.findViewById(R.id.txt_mer_rank);
		realNameTxt = (TextView)v.findViewById(R.id.txt_realName);
		rankNameTxt = (TextView)v.findViewById(R.id.txt_rank_name);
	}
	
	private Activity activity;
	/**
	 * Message codes for handler: handleMessage only acts on HTTP_CONN_SUCCESS; the others reach
	 * its default branch and leave the views unchanged.
	 */
	private static final int HTTP_CONN_SUCCESS = 1;
	private static final int HANDLER_RESPONSE_DATA_ERROR = 200;
	public static final int HANDLER_CONN_RESRESH_ON_COMPLETE = 202;
	public static final int HANDLER_RESPONSE_NET_ERROR = 201;
	public static final int HTTP_DELETE_SUCCESS = 204;
	public static final int HANDLER_NOT_LOGIN = 203;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.home_fragment_my, container, false);
		
		initViews(view);
		
		// Called after initViews so the text views exist by the time the success message is
		// handled.
		loadUserInfo();
		return view;
	}
	
	/**
	 * Profile values written by the worker thread and read after HTTP_CONN_SUCCESS is handled;
	 * they stay null until a load succeeds.
	 */
	private String realName;
	private String rankName;
	private String merRank;
	private TextView merRankTxt;
	private TextView realNameTxt;
	private TextView rankNameTxt;
	private LinearLayout marketLayout;
	/**
	 * Read by MarketCenterOnClickListener; while it is still null, "10".equals(merchantRank) is
	 * false, so a tap before the load finishes opens the trade web page.
	 */
	private String merchantRank;
	private LinearLayout mybankCardLyout;
	private void loadUserInfo() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Preferences are read on the worker thread; missing values are sent as empty
					// strings.
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");
					
					// 请求参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					HashMap<String, Object> resultMap = HttpUtils.post("restful/account/userInfo", params, getActivity());
					// isSuccessResponse has already posted an error message on both failure paths,
					// so a false result needs no else branch.
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						JSONObject rootJson = json.getJSONObject("returnValue");
						// getString throws JSONException when a key is absent; the catch then
						// sends HANDLER_RESPONSE_NET_ERROR instead of success, and fields assigned
						// before the missing key keep their new values.
						realName = rootJson.getString("realNameNewTxt");
						rankName = rootJson.getString("rankNameTxt");
						merRank = rootJson.getString("merRankTxt");
						merchantRank = rootJson.getString("merchantRank");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					// Any exception, including a malformed reply, is reported as a network error.
					handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
	
	/**
	 * activity 消息处理
	 */
	Handler handler = new Handler() {
		// Runs on the looper of the thread that created handler, so the text views are not touched
		// from the worker thread.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HTTP_CONN_SUCCESS:
				realNameTxt.setText(realName);
				rankNameTxt.setText(rankName);
				merRankTxt.setText(merRank);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 判断网络请求是否成功
	 * @param resultMap
	 * @return
	 * @throws JSONException
	 */
	public boolean isSuccessResponse(HashMap<String, Object> resultMap) throws JSONException{
		// Returns true only when the connection succeeded and isSuccess equals "true" ignoring
		// case; for example {"isSuccess":"TRUE"} passes, while
		// {"isSuccess":"false","errorReason":"x"} returns false and posts
		// HANDLER_RESPONSE_DATA_ERROR with "x" as obj. A reply without isSuccess is read with
		// "-1001" as the fallback and fails, and a connection failure posts
		// HANDLER_RESPONSE_NET_ERROR instead.
		boolean isSuccessResponse=false;
		String resultMsg;
		if(HttpUtils.isNotConnectSuccess(resultMap)){
			handler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
		}else{
			JSONObject json = (JSONObject) resultMap.get("json");
			String isSuccess = JSONObjectUtils.optString(json, "isSuccess", "-1001");
			resultMsg = JSONObjectUtils.optString(json, "errorReason", "网络连接失败,请稍后重试!");
			if("true".equalsIgnoreCase(isSuccess)){
				isSuccessResponse = true;
			}else{
				Message msg = handler.obtainMessage(HANDLER_RESPONSE_DATA_ERROR, resultMsg);
				handler.sendMessage(msg);
			}
		}
		return isSuccessResponse;
	}
	
	/**
	 * 退出登录
	 */
	private class LoginOutOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Only opens LoginActivity; the stored token and user id are not cleared here.
			Intent intent = new Intent(getActivity(),LoginActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 关于我们
	 */
	private class AboutCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent helpIntent = new Intent(getActivity(),WebActivity.class);
			helpIntent.putExtra("title", "关于我们");
			// The page URL is HttpUtils.URL_WEB with the CMS path appended, passed with its title
			// as extras.
			helpIntent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/aboutUs");
			getActivity().startActivity(helpIntent);
		}
	}
	
	/**
	 * 银行卡
	 */
	private class MybankCardCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),MyBankCardActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 手机修改
	 */
	private class MobileCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),MobileModifyActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 新手指南
	 */
	private class NoviceCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),NoviceActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 实名认证
	 */
	private class RealNameCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String authStatus = settings.getString("authStatus", "");
			
			// "10" counts as verified and "20" as under review, and both only toast; any other
			// value, including a missing one read as empty, opens UserModifyActivity.
			if ( "10".equals(authStatus) ) {
				Toast.makeText(getActivity(), "已实名认证...", Toast.LENGTH_SHORT).show();
			}else if( "20".equals(authStatus) ) {
				Toast.makeText(getActivity(), "实名认证中...", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent = new Intent(getActivity(),UserModifyActivity.class);
				getActivity().startActivity(intent);
			}
		}
	}
	
	/**
	 * 交易流水
	 */
	private class TradeCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("title", "收款报表");
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/report/payment");
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 商户权益
	 */
	private class ShqyCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),WebActivity.class);
			intent.putExtra("title", "商户权益");
			intent.putExtra("url", HttpUtils.URL_WEB + "restful/cms/rights");
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 店铺入驻
	 */
	private class DprzCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String authStatus = settings.getString("authStatus", "");
			
			// Only a verified status ("10") opens the store page; otherwise the user is told to
			// verify first.
			if ( "10".equals(authStatus) ) {
				Intent intent = new Intent(getActivity(),WebChromeActivity.class);
				intent.putExtra("title", "店铺入驻");
				intent.putExtra("url", HttpUtils.URL_WEB + "restful/user/store-approve");
				getActivity().startActivity(intent);
			}else {
				Toast.makeText(getActivity(), "未实名认证,请先实名认证...", Toast.LENGTH_SHORT).show();
			}
		}
	}
		
	
	/**
	 * 我的团队
	 */
	private class MyteamCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Starts MyTeamActivity only when CommonUtils.isFastDoubleClick returns false.
			if (!CommonUtils.isFastDoubleClick()) {
				Intent intent = new Intent(getActivity(),MyTeamActivity.class);
				startActivity(intent);
			} 
		}
	}
	
	/**
	 * 营销中心
	 */
	private class MarketCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!CommonUtils.isFastDoubleClick()) {
				// merchantRank "10" opens MarketListActivity; any other value, or null before
				// loadUserInfo finishes, opens the trade web page instead.
				if("10".equals(merchantRank)){
					Intent intent = new Intent(getActivity(),MarketListActivity.class);
					startActivity(intent);
				}else{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");
					// The query carries the user id twice, as userId and disUserId, together with
					// the access token and queryType=2, on the HttpUtils.URL_WEB_SSL base.
					String url = HttpUtils.URL_WEB_SSL + "restful/market/trade?userId=" + userId+"&accessToken=" + accessToken + "&queryType=2&disUserId=" + userId;
					Intent intent = new Intent(getActivity(),JdPayWebActivity.class);
					intent.putExtra("title", "交易量");
					intent.putExtra("url", url);
					getActivity().startActivity(intent); 
				}
			} 
		}
	}
	
	/**
	 * 扫码枪申请
	 */
	private class SkmCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens PosQRCodeActivity with no extras.
			Intent intent = new Intent(getActivity(),PosQRCodeActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 升级VIP
	 */
	private class SjvipCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Reached from the btn_sj button rather than a row.
			Intent intent = new Intent(getActivity(),UpgradeListActivity.class);
			getActivity().startActivity(intent);
		}
	}

	/**
	 * 我要推广
	 */
	private class TuiguangCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),PromotionActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
	/**
	 * 贴息优惠卡
	 */
	private class TxyhkCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Every tap only shows a not-yet-open toast.
			Toast.makeText(getActivity(), "功能暂未开放!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 修改密码
	 */
	private class PwdModifyCenterOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(),PwdModifyActivity.class);
			getActivity().startActivity(intent);
		}
	}
	
}
