/*
 * Shows the list of upgrade ranks. A worker thread posts the rank request, turns each JSON entry
 * into a string map stored in arrayList, then signals the main-thread handler, which builds the
 * adapter around that list and sjListener. When an item is clicked through sjListener, entries of
 * type "1" open IrUpgradeActivity. Entries of any other type open UpgradePayActivity with a URL
 * built from stored credentials and the entry's agentRankId. arrayList is written by the worker
 * and then read by the handler and the listener, so the message is sent only after the list is
 * complete.
 */
package com.pelbelor.o2opay.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.irepayment.IrBillListActivity;
import com.pelbelor.o2opay.activity.irepayment.IrUpgradeActivity;
import com.pelbelor.o2opay.activity.irepayment.UpgradePayActivity;
import com.pelbelor.o2opay.adapter.UpgradeListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: UpgradeListActivity
 * @Description: 等级列表
 */
public class UpgradeListActivity extends BaseActivity {

    private static final String TAG = "UpgradeListActivity";

    /**
     * Values of msg.what for the handler; the worker in loadData posts CONN_SUCCESS or
     * CONN_DATA_ERROR.
     */
    private static final int CONN_SUCCESS=1;
    private static final int CONN_NET_ERROR=2;
    private static final int CONN_DATA_ERROR=3;

	private static final int CONN_DEL_SUCCESS=4;
	private static final int APPLY_CONN_SUCCESS=5;
	//修改短信时间
	private static final int UPDATE_SMS_SECONDS=6;
    private ListView list;
    private String accessToken,userId;
    
    private UpgradeListAdapter upgradeListAdapter;
    private ArrayList<HashMap<String, String>> arrayList;
    private ProgressDialog proDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upgrade_list_activity);
        // Credentials are read once here; a missing key gives an empty string, which is sent as it
        // is.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        //获取accessToken和userId
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        initViews();
        loadData();
    }

    private void initViews() {
        list= (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new ListViewOnItemClickListener());
    }

    /**
     * Shows the progress dialog, then does the request off the main thread, because Android
     * forbids network I/O on the UI thread. The dialog is hidden in handleMessage.
     */
    private void loadData() {
        showProgress();
        Thread thread=new Thread(){
            @Override
            public void run() {
                try {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put("accessToken",accessToken);
                    param.put("userId",userId);
                    //http请求
                    HashMap<String, Object> httpResp = HttpUtils.post(
                            "restful/upgrade/rankList", param,UpgradeListActivity.this);
                    // 判断返回值
                    if (isSuccessResponse(httpResp)) {
                        // A missing "returnValue" key, or a value that is not an array, throws
                        // into the catch, which posts CONN_DATA_ERROR.
                        JSONArray rankJSONArray = ((JSONObject)httpResp.get("json")).getJSONArray("returnValue");
                        // A new list is assigned rather than clearing the old one, so each load
                        // hands the handler a fresh list.
                        arrayList=new ArrayList<>();
                        int rankLen=rankJSONArray.length();
                        for(int i=0;i<rankLen;i++){
                            JSONObject jsonObject=rankJSONArray.getJSONObject(i);
                            String type=jsonObject.optString("type");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("name", jsonObject.optString("rankName"));
                            map.put("remark",jsonObject.optString("remark"));
                            map.put("type", type);
                            // Only type "2" entries store agentRankId, which sjListener reads for
                            // items that are not type "1".
                            if ("2".equals(type)) {
								map.put("agentRankId", jsonObject.optString("agentRankId"));
							}
                            arrayList.add(map);
                        }
                        // This is posted after the loop, so the handler and adapter see every
                        // parsed entry.
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            }
        };
        thread.start();
    }

    /**
     * Takes a View so it can serve as a click handler.
     */
    public void toZhangdan(View v) {
        // 防止重复点击
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(activity, IrBillListActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * The handler is created during field initialization on the main thread, so handleMessage runs
     * there. It hides the progress dialog before handling any message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
            case CONN_SUCCESS: // 连接成功
            	//加载列表
            	upgradeListAdapter = new UpgradeListAdapter(UpgradeListActivity.this, arrayList, sjListener);
            	list.setAdapter(upgradeListAdapter);
                break;
            case CONN_NET_ERROR: // 连接网络失败
            	Toast.makeText(UpgradeListActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
                break;
            case CONN_DATA_ERROR: // 获取数据失败
            	Toast.makeText(UpgradeListActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
            	break;
			// Reloads the whole list, which shows the progress dialog again.
			case CONN_DEL_SUCCESS: // 重新加载列表
				loadData();
				break;
            }
        }
    };
    
    int deletePos;
    private UpgradeListAdapter.SjClickListener sjListener = new UpgradeListAdapter.SjClickListener() {
        @Override
        public void myOnClick(int position, View v) {
            try {
                // position indexes the same arrayList that was given to the adapter; any exception
                // here is printed and swallowed.
                HashMap<String, String> itemMap = arrayList.get(position);
                if ("1".equals(itemMap.get("type"))) {
                	Intent intent = new Intent(activity, IrUpgradeActivity.class);
                	startActivity(intent);
                } else {
                	// Credentials are re-read from preferences at click time rather than taken
                	// from the activity fields.
                	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                	String accessToken = preferences.getString("ACCESS_TOKEN", "");
                	String userId = preferences.getString("USER_ID", "");
                	// Example: userId "42", agentRankId "7" and accessToken "abc" give URL_WEB_SSL
                	// +
                	// "restful/upgrade/upgradeAgentRank?userId=42&agentRankId=7&accessToken=abc".
                	String url = HttpUtils.URL_WEB_SSL + "restful/upgrade/upgradeAgentRank?userId=" + userId + "&agentRankId=" + itemMap.get("agentRankId") + "&accessToken=" + accessToken;
                	Intent intent = new Intent(activity, UpgradePayActivity.class);
                	// The page title is the rank name with a fixed prefix, e.g. name "X" becomes
                	// "升级X".
                	intent.putExtra("name", "升级" + itemMap.get("name"));
                	intent.putExtra("url", url);
                	startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private class ListViewOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        }
    }

}
