/*
 * Fetches the user's QR code templates from the server and lists them, opening a card screen for
 * the template tapped. onCreate reads the access token and user id from default shared
 * preferences, and loadData posts them from a background thread. That thread fills tplList with
 * each template's id and full image URL, then sends CONN_LOAD_SUCCESS to handler, which builds the
 * adapter on the main thread. toCard1 and toCard2 map a row position to two consecutive entries of
 * tplList, so they depend on that load having finished.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.QrCardListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择二维码card
 */
public class QrCardListActivity extends BaseActivity {
	
	private static final String TAG = "QrCardListActivity";
	
	//list
	private ListView list;
	/**
	 * Both are read once in onCreate from default shared preferences, default to an empty string
	 * when nothing is stored, and are sent with the template request.
	 */
	private String accessToken;
	private String userId;
	private QrCardListAdapter cardListAdapter;
	/**
	 * Null until the loader thread assigns it; the main thread reads it only after
	 * CONN_LOAD_SUCCESS arrives.
	 */
	private ArrayList<HashMap<String,String>> tplList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_card_list_activity);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		accessToken = preferences.getString("ACCESS_TOKEN", "");
		userId = preferences.getString("USER_ID", "");
		
		initViews();
		loadData();
	}

	private void initViews() {
		list = (ListView) this.findViewById(R.id.list);
	}	
	
	ArrayList<String> titleList = new ArrayList<String>();
	
	/**
	 * Row pos's first card is template index pos*2, so row 3 opens index 6. The view's tag must
	 * hold the row position as an Integer, or the cast throws.
	 */
	public void toCard1(View v){
		int pos = (Integer)v.getTag();
		HashMap<String,String> tplMap = tplList.get(pos*2);
		Intent intent = new Intent(this,QRCardActivity.class);
		intent.putExtra("tplId", tplMap.get("tplId"));
		startActivity(intent);
	}
	
	/**
	 * Row pos's second card is template index pos*2+1, so row 3 opens index 7.
	 */
	public void toCard2(View v){
		int pos = (Integer)v.getTag();
		HashMap<String,String> tplMap = tplList.get(pos*2+1);
		Intent intent = new Intent(this,QRCardActivity.class);
		intent.putExtra("tplId", tplMap.get("tplId"));
		startActivity(intent);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may touch views. Every message first hides the progress indicator that loadData showed.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			hideProgress();
			switch(msg.what){
			case CONN_SUCCESS:
				finish();
				break;
			case CONN_NET_ERROR:
				Toast.makeText(QrCardListActivity.this,"网络连接异常!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_DATA_ERROR:
				Toast.makeText(QrCardListActivity.this,"获取数据失败!", Toast.LENGTH_SHORT).show();
				break;
			case CONN_LOAD_SUCCESS:
				// A new adapter is built on each successful load, over the list the thread just
				// assigned.
				cardListAdapter = new QrCardListAdapter(QrCardListActivity.this, tplList);
				list.setAdapter(cardListAdapter);
				break;
			}
		}
	};
	
	private static final int CONN_SUCCESS = 1;
	private static final int CONN_NET_ERROR = 2;
	private static final int CONN_DATA_ERROR = 3;
	private static final int CONN_LOAD_SUCCESS = 4;
	
	/**
	 * 加载二维码模板列表
	 */
	private void loadData(){
		showProgress();
		new Thread(){
			public void run() {
				try{
					HashMap<String,Object> params = new HashMap<String,Object>();
					params.put("accessToken", accessToken);
					params.put("userId", userId);
					HashMap<String,Object> resultMap = HttpUtils.post("restful/qrcode/spread-tpl", params,QrCardListActivity.this);
					if(isSuccessResponse(resultMap)){
						JSONObject rootJson = (JSONObject) resultMap.get("json");
						JSONArray tplJSONArray = rootJson.getJSONArray("returnValue");
						// A fresh list is built rather than clearing the old one, so the field is
						// replaced in a single assignment.
						tplList = new ArrayList<HashMap<String,String>>();
						for(int i=0,tplLen = tplJSONArray.length(); i<tplLen; i++){
							JSONObject tplObj = tplJSONArray.getJSONObject(i);
							HashMap<String,String> map = new HashMap<String,String>();
							map.put("tplId", tplObj.optString("tplId"));
							// optString returns an empty string for a missing key, so a template
							// without tplUrl gets HttpUtils.URL_WEB alone.
							map.put("tplUrl", HttpUtils.URL_WEB+tplObj.optString("tplUrl"));
							tplList.add(map);
						}
						handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
					}
				}catch(Exception e){
					Log.e(TAG, e.toString());
					handler.sendEmptyMessage(CONN_DATA_ERROR);
				}
			}
		}.start();
	}
}
