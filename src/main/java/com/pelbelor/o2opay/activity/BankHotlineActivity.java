/*
 * Lists the hotline entries for the bankId passed in the Intent, and lets a tap either dial the
 * number or open an SMS draft. toLoadData reads credentials from default shared preferences on a
 * worker thread, stores the returnValue array in the array field and posts HTTP_CONN_SUCCESS;
 * handler then binds that same array to the list through BankHotlineListAdapter. The click
 * listener reads the tapped row from the same array by position, so list rows and JSON items must
 * stay in the same order.
 */
package com.pelbelor.o2opay.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.BankHotlineListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BankHotlineActivity extends BaseActivity {
    private final static int HTTP_CONN_SUCCESS = 1;

    /**
     * Written by the worker thread and read on the main thread after the success message; it is
     * null until then, but no adapter is set before that point, so no rows can be tapped early.
     */
    private JSONArray array;
    private ListView list;

    private String bankId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bank_hotline_activity);

        bankId = getIntent().getStringExtra("bankId");

        initViews();
        toLoadData();
    }

    private void initViews() {
        list = (ListView) findViewById(R.id.list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position matches the array index because the adapter is built over this same
                    // array.
                    JSONObject obj = array.getJSONObject(position);
                    String type = obj.optString("type");
                    String mobile = obj.optString("phoneNumber");

                    // Type "1" dials at once with ACTION_CALL, which needs the CALL_PHONE
                    // permission (asked for first if not yet granted). Type "2" opens the SMS app
                    // with the number and text filled in. Any other type does nothing.
                    if ("1".equals(type)) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                        } else {
                            // Request code 1 identifies this permission request; the tap that
                            // triggered it does not place the call.
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 1);
                        }
                    } else if ("2".equals(type)) {
                        String smsContent = obj.optString("smsContent");
                        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                        sendIntent.setData(Uri.parse("smsto:" + mobile));
                        sendIntent.putExtra("sms_body", smsContent);
                        startActivity(sendIntent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void toLoadData() {
        showProgress();

        new Thread() {
            @Override
            public void run() {
                try {
                    // Both values default to "" when nothing is stored.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    params.put("bankId", bankId);

                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/bank/bankHotline", params, activity);

                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");

                        array = rootJson.getJSONArray("returnValue");

                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }

                } catch (Exception e) {
                    // Any exception, including a response without a returnValue array, is reported
                    // through the base class handler with its network-error code instead of this
                    // class's handler.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread, where the adapter may be set; it hides the progress indicator for
     * every message and acts only on HTTP_CONN_SUCCESS.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS: {
                    list.setAdapter(new BankHotlineListAdapter(array, activity));

                    break;
                }
            }
        }
    };
}
