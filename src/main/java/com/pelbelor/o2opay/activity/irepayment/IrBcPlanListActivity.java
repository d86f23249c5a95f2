/*
 * Lists the user's credit cards with each card's plan status. The list is fetched from the
 * card-list endpoint on a worker thread and reaches the UI only through handler messages, each of
 * which also hides the progress dialog. The list has one header row, so a tapped position maps to
 * bankList at position minus one, and the card's status then picks the plan-detail screen or the
 * plan-making screen. Deleting goes through a managed confirm dialog whose id is the row index,
 * and a successful delete sends a message that reloads the whole list.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.IrBcPlanListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信用卡计划列表
 */
public class IrBcPlanListActivity extends BaseActivity {

	private static final String TAG = "IrBcPlanListActivity";
	/**
	 * Read once in onCreate from the default shared preferences; an absent key gives an empty
	 * string, which is still sent with every request.
	 */
	private String accessToken;

	private String userId;

	private ListView list;

	/**
	 * Rows of the last parsed response, each a map with the keys id, bankName, realName,
	 * cardNumber, status and statusName; bankList index i is list position i plus one because of
	 * the header.
	 */
	private ArrayList<HashMap<String, String>> bankList;

	private IrBcPlanListAdapter planListAdapter;

	private ProgressDialog proDialog;

	/** 请求成功 */
	private static final int CONN_SUCCESS = 1;

	/** 网络连接异常 */
	private static final int CONN_NET_ERROR = 2;

	/** 获取数据失败 */
	private static final int CONN_DATA_ERROR = 3;

	/** 删除信用卡成功 */
	private static final int CONN_DEL_SUCCESS = 4;
	
	private static final int APPLY_CONN_SUCCESS = 5;
	
	private static final int UPDATE_SMS_SECONDS = 6;
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views; every message
	 * hides the progress dialog before the switch, including codes with no case.
	 */
	Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        hideProgress();
	        switch (msg.what) {
	        case CONN_SUCCESS:
	        	// A new adapter is built on the current bankList on each success rather than
	        	// notifying the old one, because loadData replaces the list object.
	        	planListAdapter = new IrBcPlanListAdapter(IrBcPlanListActivity.this, bankList);
	        	list.setAdapter(planListAdapter);
	        	break;
	        case CONN_NET_ERROR:
	            Toast.makeText(IrBcPlanListActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
	            break;
	        case CONN_DATA_ERROR:
	            Toast.makeText(IrBcPlanListActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
	            break;
	            
	        case CONN_DEL_SUCCESS:
	        	// After a delete the list is fetched from the server again, so the deleted card
	        	// disappears only once that reload succeeds.
	        	loadData();
	    		break;
	        }
	    }
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // 指定布局
        setContentView(R.layout.ir_planlist_activity);
        
        // Must be read before loadData, which starts the thread that sends these values.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");

        // 初始化控件
        initViews();
        
        // Runs after initViews because the success message sets the adapter on list.
        loadData();
    }
    
    private void initViews() {
    	list = (ListView) findViewById(R.id.list);
		//初始化列表页头部
		View headerView = LayoutInflater.from(this).inflate(R.layout.ir_plan_list_header, null);
		// The header goes in before any adapter is set, which older ListView versions require, and
		// it puts every card row one position after its bankList index.
		list.addHeaderView(headerView);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击头部时没有对应的数据项
				if (position < 1) {
					return;
				}
                // Example: the first card sits at position 1 and is bankList.get(0).
                Map<String, String> obj = bankList.get(position - 1);
				
				String bankCardId = obj.get("id");
				String status = obj.get("status");
				// Only status "20" opens the plan details; any other value, including the empty
				// string optString gives for a missing status, opens the plan-making screen. Both
				// screens receive the card id under the extra bankCardId.
				if ("20".equals(status)) {
					Intent intent = new Intent(IrBcPlanListActivity.this, IrBcPlanInfoActivity.class);
					intent.putExtra("bankCardId", bankCardId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(IrBcPlanListActivity.this, MakeBcPlanActivity.class);
					intent.putExtra("bankCardId", bankCardId);
					startActivity(intent);
				}
            }
		});
    }

    /*-------------------------------- 数据加载 --------------------------------*/

    private void loadData() {
        // Shown on the main thread before the worker starts; the handler or the base handler hides
        // it when a result arrives.
        showProgress();
        new Thread() {

            @Override
            public void run() {
                try {
                	HashMap<String, Object> params = new HashMap<String, Object>();
                	
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    
                    // Runs off the main thread; results reach the UI only through handler
                    // messages. If the response is not a success, isSuccessResponse has the base
                    // handler hide the progress dialog and show the server's reason.
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/rCardCbdList", params, IrBcPlanListActivity.this);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject json = (JSONObject) resultMap.get("json");

                        JSONArray bankJSONArray = json.getJSONArray("returnValue");

                        // A new list replaces the field before the entries are parsed; the adapter
                        // is rebuilt from it only after every entry has parsed, so a parse error
                        // partway through leaves the old rows shown.
                        bankList = new ArrayList<HashMap<String, String>>();

                        int bankLen = bankJSONArray.length();
                        for (int i = 0; i < bankLen; i++) {
                        	JSONObject bankObj = bankJSONArray.getJSONObject(i);

                            HashMap<String, String> map = new HashMap<String, String>();
                            // optString returns an empty string for a missing key, so every row
                            // map holds all six keys.
                            map.put("id", bankObj.optString("id"));
                            map.put("bankName", bankObj.optString("bankName"));
                            map.put("realName", bankObj.optString("realName"));
                            map.put("cardNumber", bankObj.optString("cardNumber"));
                            map.put("status", bankObj.optString("status"));
                            map.put("statusName", bankObj.optString("statusName"));
                            bankList.add(map);
                        }
                        
                        // Sent only after every entry has parsed; a failed response sends nothing
                        // from here.
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    // Any exception, from the request or from parsing returnValue, ends in the
                    // generic data-error toast.
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            }
        }.start();
    }
    
    /*--------------------------------- 信用卡添加 ---------------------------------*/
    
    public void toAddCreditCard(View view) {
    	// Public with a single View argument so a layout can bind it as a click handler.
    	Intent intent = new Intent(this, AddBcCreditCardActivity.class);
        startActivity(intent);
    }
    
    /*--------------------------------- 账单列表 ---------------------------------*/
    
    public void toZhangdan(View view) {
    	// Fast repeated taps are ignored so that only one bill list screen starts.
    	if(!CommonUtils.isFastDoubleClick()) {
    		Intent intent = new Intent(activity, IrBcBillListActivity.class);
    		activity.startActivity(intent);
    	}
    }
    
    /**
     * Index into bankList of the card to delete: the id of the confirm dialog whose 确定 was
     * tapped. toDeleteCredit reads it when the request thread runs.
     */
    int deletePos;
    
    /**
     * Sends the delete request on a worker thread for the card at deletePos; an index outside
     * bankList throws there and ends in the data-error toast.
     */
    private void toDeleteCredit() {
    	showProgress();
        new Thread() {

            @Override
            public void run() {
                try {
                	HashMap<String, Object> params = new HashMap<String, Object>();
                	
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    HashMap<String, String> creditCard = bankList.get(deletePos);
                    params.put("id", creditCard.get("id"));
                    
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/del", params, IrBcPlanListActivity.this);
                    if (isSuccessResponse(resultMap)) {
         
                        // Success only triggers a reload; nothing is removed from bankList
                        // locally.
                        handler.sendEmptyMessage(CONN_DEL_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            }
        }.start();
    }
    
	@Override
	protected Dialog onCreateDialog(int id) {
		// The activity's managed-dialog mechanism calls this once per id, and the listener
		// captures that id as the row to delete. Example: a dialog shown with id 2 deletes
		// bankList.get(2), the third card.
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle("温馨提示")
				.setMessage("您确认要删除该信用卡?")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

                            @Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The dialog closes before the request starts, and the progress
								// dialog takes over.
								dialog.dismiss();
								deletePos = id;
								toDeleteCredit();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						finish();
					}
				});
		Dialog dialog = alertBuilder.create();
		return dialog;
	}

}
