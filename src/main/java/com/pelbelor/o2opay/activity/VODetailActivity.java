/*
 * Shows the details of one order: its number, its status name and a list of records fetched for
 * the orderId passed in the Intent. onCreate binds the views and starts a background thread that
 * posts userId, accessToken and orderId. The thread turns each returned record into a string map
 * and stores the results in fields, then signals the handler, which copies those fields into the
 * views on the main thread. Exceptions are reported through baseHandler instead.
 */
package com.pelbelor.o2opay.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.VOdetailAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 详情
 */
public class VODetailActivity extends BaseActivity {

    private static final int HTTP_CONN_SUCCESS = 1;

    private ListView listView;
    private VOdetailAdapter vOdetailAdapter;

    private TextView snText;
    private TextView statusNameText;

    private String sn;
    private String statusName;

    /**
     * Order to look up, taken from the launching Intent; it is null if the extra is missing.
     */
    private String orderId;
    private JSONArray array;
    /**
     * Written by the worker thread before the success message is sent and read by the handler on
     * the main thread afterwards.
     */
    private ArrayList<HashMap<String, String>> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vo_detail_activity);

        orderId = getIntent().getStringExtra("orderId");

        initViews();
        toLoadData();
    }

    private void initViews() {
        snText = (TextView) findViewById(R.id.txt_sn);
        statusNameText = (TextView) findViewById(R.id.txt_statusName);

        listView = (ListView) findViewById(R.id.list_wz);
    }

    /**
     * Hides the progress that toLoadData showed before acting on the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();

            switch (msg.what) {
                case HTTP_CONN_SUCCESS: {
                    snText.setText(sn);
                    statusNameText.setText(statusName);
                    vOdetailAdapter = new VOdetailAdapter(activity, dataList);
                    listView.setAdapter(vOdetailAdapter);
                    break;
                }
            }
        }
    };

    /**
     * The blocking network call runs on a plain thread. Results are only stored in fields here,
     * and handler applies them to the views.
     */
    private void toLoadData() {
        showProgress();

        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    params.put("orderId", orderId);
                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/violOrder/voDetailInfo", params, activity);

                    if (isSuccessResponse(resultMap)) {
                        JSONObject jsonObject = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");

                        array = jsonObject.getJSONArray("records");

                        dataList = new ArrayList<HashMap<String, String>>();

                        // A missing field in a record becomes an empty string, so every item map
                        // the adapter receives holds all seven keys.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            HashMap<String, String> itemMap = new HashMap<String, String>();
                            itemMap.put("location", obj.optString("location", ""));
                            itemMap.put("content", obj.optString("content", ""));
                            itemMap.put("time", obj.optString("time", ""));
                            itemMap.put("score", obj.optString("score", ""));
                            itemMap.put("scoreFee", obj.optString("scoreFee", ""));
                            itemMap.put("amount", obj.optString("amount", ""));
                            itemMap.put("serviceFee", obj.optString("serviceFee", ""));
                            dataList.add(itemMap);
                        }

                        // optString without a default gives an empty string for a missing sn, so
                        // the label still shows its prefix.
                        sn = "订单号:" + jsonObject.optString("sn");
                        statusName = jsonObject.optString("statusName");

                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);//发送信息
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }
}
