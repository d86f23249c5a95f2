/*
 * Presents two grids of feature tiles and routes taps on them to other screens, while fetching one
 * status value from the server in the background. initViews binds each grid to a
 * CarOwnersGridViewAdapter built from a parallel label array and icon array, and passes the tapped
 * position to itemClick or itemClick2. toLoadData shows progress, then on a worker thread posts
 * the stored user id and access token to the repay-plan home page endpoint, saves irStatus and
 * messages handler, which hides the progress.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.irepayment.IrCbdHomeActivity;
import com.pelbelor.o2opay.activity.irepayment.IrHome2Activity;
import com.pelbelor.o2opay.activity.receive.creditrepayment.CreditInfoActivity;
import com.pelbelor.o2opay.adapter.CarOwnersGridViewAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeMoreActivity extends BaseActivity {
	/**
	 * Labels for the first grid; index i pairs with IMG_ARRAY[i] and with case i of itemClick, so
	 * both arrays must keep the same length (11) and the same order.
	 */
	private static final String[] NAME_ARRAY = {"商圈精养卡", "智能还款", "快捷收款", "我的分润", "办信用卡", "信用卡提额", "征信助手", "银行服务", "卡医生", "POS机办理","扫码枪申请"};
	private static final Integer[] IMG_ARRAY = {R.mipmap.home_icon_1,R.mipmap.home_icon_2, 
		R.mipmap.home_icon_3,R.mipmap.home_icon_4,
		R.mipmap.home_icon_6,R.mipmap.home_icon_7,R.mipmap.home_icon_8_1,
		R.mipmap.home_icon_9,R.mipmap.home_icon_10,R.mipmap.home_icon_11,R.mipmap.home_icon_12};
	/**
	 * Labels for the second grid, paired by index with IMG_ARRAY_2; every tap here goes to
	 * itemClick2.
	 */
	private static final String[] NAME_ARRAY_2 = {"话费充值", "购买彩票", "京东", "淘宝"};
	private static final Integer[] IMG_ARRAY_2 = {R.mipmap.home_g_icon_1,R.mipmap.home_g_icon_2, R.mipmap.home_g_icon_3,R.mipmap.home_g_icon_4};
	
	private static final int HTTP_CONN_SUCCESS = 1;
	private GridView grid;
	private GridView grid2;
	
	/**
	 * Written by the worker thread in toLoadData from returnValue.irStatus; optString leaves it as
	 * an empty string when the key is absent.
	 */
	private String irStatus;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_more_activity);
		initViews();
		toLoadData();
	}
	
	/**
	 * 初始化 界面控件
	 */
	private void initViews(){
		grid = (GridView)findViewById(R.id.gd);
		grid.setAdapter(new CarOwnersGridViewAdapter(NAME_ARRAY,IMG_ARRAY,activity));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position);
			}
		});
		grid2 = (GridView)findViewById(R.id.gd2);
		grid2.setAdapter(new CarOwnersGridViewAdapter(NAME_ARRAY_2,IMG_ARRAY_2,activity));
		grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick2(position);
			}
		});
	}
	
	/**
	 * 根据位置来进行操作
	 * @param pos
	 */
	private void itemClick(int pos){
		// Preferences are read on every tap, so a status saved while this screen is open applies
		// on the next tap; a missing authStatus reads as an empty string and is not treated as
		// verified.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
	    String authStatus = settings.getString("authStatus", "");
	    String hotline = settings.getString("hotline", "");
		// Position is the tile index in NAME_ARRAY, e.g. tapping the third tile gives 2 and opens
		// SKActivity; positions 0 and 1 open their screens only when authStatus is "10", otherwise
		// they show the verification prompt.
		switch (pos) {
		case 0:
			//商圈
			if("10".equals(authStatus)){
				Intent intent = new Intent(activity,IrCbdHomeActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(activity,"请先实名认证!",Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			// 智能还款
			if("10".equals(authStatus)){
					Intent intent = new Intent(activity,IrHome2Activity.class);
					startActivity(intent);
			}else{
				Toast.makeText(activity,"请先实名认证!",Toast.LENGTH_SHORT).show();
			}
			break;
		
		case 2:
			//快捷收款
			Intent intent2 = new Intent(activity,SKActivity.class);
			activity.startActivity(intent2);
			break;
		case 3:
			//我的分润
			Intent intent3 = new Intent(activity,MyProfitActivity.class);
			activity.startActivity(intent3);
			break;
		case 4:
			//办信用卡
			Intent intent4 = new Intent(activity,LoanActivity.class);
			activity.startActivity(intent4);
			break;
		case 5:
			//信用卡提额
			startActivity(new Intent(activity,CreditInfoActivity.class));
			break;
		case 6:
			//征信助手
			Intent intent6 = new Intent(activity,ZxzsActivity.class);
			activity.startActivity(intent6);
			break;
		case 7:
			//银行服务
			Intent intent7 = new Intent(activity,ContactBankActivity.class);
			activity.startActivity(intent7);
			break;
		case 8:
			//卡医生
			Intent intent8 = new Intent(activity,CardEvaluationActivity.class);
			activity.startActivity(intent8);
			break;
		// Case 9 has no break, so it falls into default and shows the same toast as position 10.
		case 9:
			//POS机办理: 尚无此功能
		default:
			Toast.makeText(activity, "功能努力开发中...", Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Every tile of the second grid gives the same toast, whatever pos is.
	 */
	private void itemClick2(int pos){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
		Toast.makeText(activity, "功能努力开发中...", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 加载数据
	 */
	private void toLoadData(){
		// Progress is shown before the thread starts; handleMessage hides it when the success
		// message arrives.
		showProgress();
		new Thread() {
			@Override
			public void run() {
				try {
					// Missing preferences are sent as empty strings rather than left out.
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(activity);
					String accessToken = settings.getString("ACCESS_TOKEN", "");
					String userId = settings.getString("USER_ID", "");
					
					// 请求参数
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("userId", userId);
					params.put("accessToken", accessToken);
					
					HashMap<String, Object> resultMap = HttpUtils.post("/restful/repayplan/homePage", params, activity);
					if (isSuccessResponse(resultMap)) {
						JSONObject json = (JSONObject) resultMap.get("json");
						// getJSONObject throws if returnValue is missing, which lands in the catch
						// below.
						JSONObject returnValueJson = json.getJSONObject("returnValue");
						irStatus = returnValueJson.optString("irStatus");
						handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
					}
				} catch (Exception e) {
					// Any failure, including a malformed body, is reported through baseHandler as
					// a network error.
					baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
				}
			}
		}.start();
	}
		
	//消息处理
	Handler handler = new Handler(){ 
        @Override 
        public void handleMessage(Message msg) { 
        	// Every message hides the progress first; the success case needs nothing more because
        	// irStatus is already stored in the field.
        	hideProgress();
            switch (msg.what) { 
            case HTTP_CONN_SUCCESS:
            	break;
            default: 
            	break;
            } 
        } 
    }; 

}
