/*
 * Repayment plan detail screen for one bank card. onCreate takes the card id from the launching
 * Intent. A worker thread posts it with the stored user id and access token to the plan-info
 * endpoint. The thread parses the fee text, fee description and planList array into fields, then
 * messages the handler. The handler shows the fee texts and binds a new IrPlanPreListAdapter over
 * the parsed rows.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.IrPlanPreListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类说明:还款计划详情页面
 *
 */
public class IrPlanInfoActivity extends BaseActivity {
    /**
     * From the "bankCardId" Intent extra; null if the caller did not supply it, and sent as given
     * to the server.
     */
    private String bankCardId;
    /**
     * Filled in onCreate, though the load thread reads its own copies from preferences.
     */
    private String accessToken;
    private String userId;
    private String planStr;
    private String feeStr;
    private String feeDesc;

    private ListView list;
    private TextView feeTxt, feeDescTxt;
    private IrPlanPreListAdapter irPlanPreListAdapter;
    /**
     * Rows for the adapter, each a map with rType, statusName, amount and dateTime. It is built
     * entirely on the load thread before the success message.
     */
    private ArrayList<HashMap<String, String>> planList;

    int deletePos;

    private static final String TAG = "IrPlanInfoActivity";

    private static final int HTTP_CONN_SUCCESS = 0x01;
    private static final int CONN_NET_ERROR = 0x02;
    private static final int CONN_DATA_ERROR = 0x03;// 数据异常
    private static final int CONN_DEL_SUCCESS = 0x04;
    private static final int APPLY_CONN_SUCCESS = 0x05;
    private static final int UPDATE_SMS_SECONDS = 0x06;

    private String planItems;
    private String rpAmount;
    private String fee;
    private String capital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_planinfo_activity);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = sp.getString("ACCESS_TOKEN", "");
        userId = sp.getString("USER_ID", "");
        // Must be read before toLoadData, because the load thread posts it.
        bankCardId = getIntent().getStringExtra("bankCardId");

        initViews();
        toLoadData();
    }

    /**
     * TODO 初始化界面
     */
    private void initViews() {
        list = (ListView) findViewById(R.id.list);
        feeTxt = (TextView) findViewById(R.id.txt_fee);
        feeDescTxt = (TextView) findViewById(R.id.txt_feedesc);
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress is hidden for every message code this handler receives.
            hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:

                    feeTxt.setText(feeStr);
                    feeDescTxt.setText(feeDesc);
                    // A new adapter is created on each success, so the list shows exactly the
                    // latest parsed rows.
                    irPlanPreListAdapter = new IrPlanPreListAdapter(IrPlanInfoActivity.this, planList);
                    list.setAdapter(irPlanPreListAdapter);
                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(IrPlanInfoActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(IrPlanInfoActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * TODO 加载数据
     */
    private void toLoadData() {
        showProgress();
        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                    // These locals shadow the fields of the same name; the request uses the values
                    // re-read here.
                    String accessToken = sp.getString("ACCESS_TOKEN", "");
                    String userId = sp.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    params.put("bankCardId", bankCardId);
                    String payUrl = "/restful/repayplan/replanInfo";
                    HashMap<String, Object> resultMap = HttpUtils.post(payUrl, params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject jsonRootObject = (JSONObject) resultMap.get("json");
                        JSONObject returnValueJson = jsonRootObject.getJSONObject("returnValue");

                        // getJSONArray throws if planList is missing or not an array; the catch
                        // below then reports a network error, and no rows are shown.
                        JSONArray jsonArray = returnValueJson.getJSONArray("planList");

                        feeStr = returnValueJson.optString("feeStr");
                        feeDesc = returnValueJson.optString("feeDesc");

                        // A fresh list is created per load, so rows from an earlier load are never
                        // mixed in.
                        planList = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject bankObj = jsonArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // optString stores "" for any missing key, so every row has all four
                            // keys. An element without amount, for example, gets amount "".
                            map.put("rType", bankObj.optString("rType"));
                            map.put("statusName", bankObj.optString("statusName"));
                            map.put("amount", bankObj.optString("amount"));
                            map.put("dateTime", bankObj.optString("dateTime"));

                            planList.add(map);
                        }
                        // Sent only after feeStr, feeDesc and planList are all assigned, which the
                        // handler relies on.
                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stack trace is printed before the failure is reported to the base class
                    // handler as a network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

}
