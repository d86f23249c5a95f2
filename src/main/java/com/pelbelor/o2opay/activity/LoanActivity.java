/*
 * Shows a list of loan offers fetched from the server and opens the apply page of a tapped offer
 * in a web view. onCreate inflates the layout, wires the row click listener and then calls
 * toLoadData. toLoadData posts the stored user id and access token to "/restful/loan/loans" on a
 * worker thread and keeps the "returnValue" array in the shared array field. It then messages
 * handler, which binds the array to a LoanListAdapter on the UI thread. The click listener reads
 * that same array by row position.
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
import android.widget.ListView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.LoanListAdapter;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 贷款
 *
 */
public class LoanActivity extends BaseActivity {
    private ListView list;

    private static final int HTTP_CONN_SUCCESS = 1;

    /**
     * Written by the worker thread before HTTP_CONN_SUCCESS is sent, then read on the UI thread by
     * the adapter and the click listener; null until the first successful load.
     */
    private JSONArray array;

    /**
     * Created during construction on the UI thread, so handleMessage runs there; the progress is
     * hidden for every message, whatever its code.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS:
                    list.setAdapter(new LoanListAdapter(array, activity));
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_activity);
        initViews();
        toLoadData();

    }

    private void initViews() {

        list = (ListView) this.findViewById(R.id.list);

        // The row position is used directly as the index into array, and missing "applyUrl" or
        // "name" keys become empty extras through optString.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject obj = array.getJSONObject(position);

                    String applyUrl = obj.optString("applyUrl");
                    String title = obj.optString("name");
                    Intent intent = new Intent(LoanActivity.this, WebChromeActivity.class);
                    intent.putExtra("url", applyUrl);
                    intent.putExtra("title", title);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void toLoadData() {
        showProgress();
        new Thread() {
            public void run() {
                try {
                    // Everything inside run executes off the UI thread, so the result reaches the
                    // views only through handler or baseHandler messages.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/loan/loans", params, activity);
                    // On a non-success response isSuccessResponse has the base handler hide the progress.
                    if (isSuccessResponse(resultMap)) {
                        array = ((JSONObject) resultMap.get("json")).getJSONArray("returnValue");

                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);

                    }
                } catch (Exception e) {
                    // Any exception here, including a missing "json" value or "returnValue" key,
                    // is reported through the base handler as a network error rather than through
                    // this class's handler.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

}
