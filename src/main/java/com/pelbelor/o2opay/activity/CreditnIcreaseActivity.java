/*
 * Lists the entries returned for one bank, named by the bankId intent extra, and lets the user
 * call or text an entry's phone number. onCreate reads bankId and the stored credentials once.
 * loadData then posts them on a background thread, fills icreaseList and signals handler, which
 * binds the list on the main thread or shows a toast on failure. Row buttons pass their position
 * in their view tag to toSend. Two static helpers read the SIM subscriber ID and map its prefix to
 * a provider label.
 */
package com.pelbelor.o2opay.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.CreditIncreaseListAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreditnIcreaseActivity extends BaseActivity {
    /**
     * Log tag for exceptions caught in loadData.
     */
    private static final String TAG = "CreditnIcreaseActivity";
    /**
     * Message codes that handler switches on; loadData sends CONN_SUCCESS on success and
     * CONN_DATA_ERROR on an exception.
     */
    private final static int CONN_SUCCESS = 1;
    private static final int CONN_NET_ERROR = 2;
    private static final int CONN_DATA_ERROR = 3;
    private static final int CONN_DEL_SUCCESS = 4;
    private static final int APPLY_CONN_SUCCESS = 5;
    private final static int UPDATE_SMS_SECONDS = 6;

    private String accessToken;
    private String userId;
    private String bankId;
    private ProgressDialog proDialog;
    private ListView list;
    private CreditIncreaseListAdapter bankAdapter;
    /**
     * Rows of the last successful load; toSend indexes it by the tapped view's tag, so it must
     * hold data before a row is tapped.
     */
    private ArrayList<HashMap<String, String>> icreaseList;
    int deletePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_increase_activity);
        Intent intent = getIntent();
        bankId = intent.getStringExtra("bankId");
        // These are read only once here, so later changes to the stored values are not picked up
        // by this instance.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");

        initViews();
        loadData();
    }

    private void initViews() {
        list = (ListView) findViewById(R.id.list);
    }

    private void loadData() {
        showProgress();
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("bankId", bankId);

                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/bank/bankIcrease", params, CreditnIcreaseActivity.this);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject json = (JSONObject) resultMap.get("json");
                        // getJSONArray throws if returnValue is absent, and the catch below
                        // reports that as a data error.
                        JSONArray bankJSONArray = json.getJSONArray("returnValue");
                        icreaseList = new ArrayList<HashMap<String, String>>();
                        int bankLen = bankJSONArray.length();
                        for (int i = 0; i < bankLen; i++) {
                            JSONObject bankObj = bankJSONArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<String, String>();
                            // optString without a default gives an empty string for a missing
                            // field, so every map carries all four keys.
                            map.put("name", bankObj.optString("name"));
                            map.put("phoneNumber", bankObj.optString("phoneNumber"));
                            map.put("type", bankObj.optString("type"));
                            map.put("remarks", bankObj.optString("remarks"));

                            icreaseList.add(map);
                        }

                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }

                } catch (Exception e) {
                    // Exceptions are logged and shown as a data-failure toast through this
                    // activity's own handler, not the base class's.
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }

            }
        }.start();
    }

    /**
     * This Handler is bound to the main thread as a field, and every message first hides the
     * progress that loadData showed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case CONN_SUCCESS:
                    // Each load builds a new adapter, so the reload triggered by CONN_DEL_SUCCESS
                    // replaces the whole list.
                    bankAdapter = new CreditIncreaseListAdapter(CreditnIcreaseActivity.this, icreaseList);
                    list.setAdapter(bankAdapter);

                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(CreditnIcreaseActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(CreditnIcreaseActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DEL_SUCCESS:
                    loadData();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Calls (type 1) or texts (type 2) the phone number of the tapped entry.
     */
    public void toSend(View view) {
        // The tag must hold an Integer row position into icreaseList.
        int pos = (Integer) view.getTag();
        HashMap<String, String> icreaseMap = icreaseList.get(pos);
        String type = icreaseMap.get("type");
        String mobile = icreaseMap.get("phoneNumber");

        // Entries whose type is neither "1" nor "2" do nothing when tapped.
        if ("1".equals(type)) {
            // ACTION_CALL dials at once rather than opening the dialer, so the app needs the
            // CALL_PHONE permission for this intent (asked for first if not yet granted).
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                startActivity(intent);
            } else {
                // Request code 1; when the permission is missing, only the request is made and no
                // call is started in this pass.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else if ("2".equals(type)) {
            // ACTION_SENDTO with an smsto: URI opens a messaging app with the recipient and the
            // preset sms_body filled in; nothing is sent automatically.
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
            sendIntent.setData(Uri.parse("smsto:" + mobile));
            sendIntent.putExtra("sms_body", "测试");
            startActivity(sendIntent);
        }

    }

    /**
     * Returns "" when no IMSI can be read and one of three fixed provider labels for the listed
     * prefixes. Any other IMSI gets an "other provider" label followed by the full IMSI. Prefixes
     * are matched with startsWith, so only the leading digits count.
     */
    public static String getProvidersName(Context context) {
        String ProvidersName = "";
        String IMSI = getIMSI(context);

        if (IMSI == null) {
            ProvidersName = "";
        } else if (IMSI.startsWith("46000") || IMSI.startsWith("46002") || IMSI.startsWith("46007")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
            ProvidersName = "中国电信";
        } else {
            ProvidersName = "其他服务商:" + IMSI;
        }
        return ProvidersName;
    }

    /**
     * Returns null for a null context or when reading the subscriber ID throws, for example
     * without phone-state permission; the exception is swallowed.
     */
    public static String getIMSI(Context context) {
        String imsi = null;
        if (context == null) {
            return imsi;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imsi = tm.getSubscriberId();
        } catch (Exception e) {
        }

        return imsi;
    }

    public void toTejq(View view) {
        // TejqListActivity opens with this bank's bankId only when CommonUtils.isFastDoubleClick
        // returns false.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(activity, TejqListActivity.class);
            intent.putExtra("bankId", bankId);
            startActivity(intent);
        }
    }

}
