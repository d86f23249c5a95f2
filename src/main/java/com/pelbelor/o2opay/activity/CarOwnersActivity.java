/*
 * Builds the car owners' home screen: a fixed four-entry menu grid and a list of the user's cars,
 * with several actions gated by a membership status loaded from the server. toLoadData posts the
 * stored token and user id to /restful/car/homePage on a worker thread, keeps the returned status
 * and cars array in fields and signals handler, which fills the list on the main thread. The
 * status value "10" unlocks the violation query, adding a car and opening a car's violations;
 * until the response arrives status is null, so those actions show the VIP-only toast.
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
import android.widget.ListView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.adapter.CarListAdapter;
import com.pelbelor.o2opay.adapter.CarOwnersGridViewAdapter;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarOwnersActivity extends BaseActivity {
    private final static int HTTP_CONN_SUCCESS = 1;
    /**
     * Labels and icons are paired by index, and the same index is the pos that itemClick switches
     * on, so reordering one array means reordering the other and the switch cases.
     */
    private static final String[] NAME_ARRAY = {"车辆信息", "违章查询", "驾照查询", "我的订单"};
    private static final Integer[] IMG_ARRAY = {R.mipmap.chelaingxx_icon, R.mipmap.weizhangcx_icon, R.mipmap.jiazhaocx_icon, R.mipmap.wodedd_icon};

    private GridView grid;
    /**
     * Membership status from the homePage response; it is compared against "10" wherever access is
     * gated.
     */
    private String status;

    private JSONArray array;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_owners_activity);

        initViews();
        toLoadData();
    }

    private void initViews() {
        grid = (GridView) findViewById(R.id.gd);
        grid.setAdapter(new CarOwnersGridViewAdapter(NAME_ARRAY, IMG_ARRAY, activity));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                itemClick(position);
            }
        });

        list = (ListView) findViewById(R.id.list);
        // This listener applies only until the data loads; handler then replaces it with one that
        // also checks status.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    JSONObject item = array.getJSONObject(position);
                    String carId = item.optString("carId");
                    Intent intent = new Intent(CarOwnersActivity.this, MyViolationActivity.class);
                    intent.putExtra("carId", carId);
                    startActivity(intent);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * pos is the grid position: 0 and 3 open their screens for every user, 1 needs status "10",
     * and 2 does nothing.
     */
    private void itemClick(int pos) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String authStatus = preferences.getString("authStatus", "");
        String hotline = preferences.getString("hotline", "");

        Intent intent;
        switch (pos) {
            case 0:
                intent = new Intent(activity, MyCarActivity.class);
                activity.startActivity(intent);
                break;
            case 1:
                //违章查询
                if ("10".equals(status)) {
                    intent = new Intent(activity, ViolQueryActivity.class);
                    activity.startActivity(intent);
                } else {
                    Toast.makeText(activity, "该功能只对车主VIP用户开放!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 2:
                //驾照查询
                break;
            case 3:
                //我的订单
                intent = new Intent(activity, ViolationOrderActivity.class);
                activity.startActivity(intent);
                break;

            default:
        }
    }

    public void toOwnerVIP(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }
        Intent intent = new Intent(activity, OwnerVipActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Adding a car needs both status "10" and a stored authStatus of "10"; for example, status
     * "10" with authStatus "" shows the real-name prompt, while any other status shows the
     * VIP-only toast whatever authStatus is.
     */
    public void toAddCar(View view) {
        if (CommonUtils.isFastDoubleClick()) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String authStatus = preferences.getString("authStatus", "");

        if ("10".equals(status)) {
            //VIP
            if ("10".equals(authStatus)) {
                Intent intent = new Intent(activity, AddCarActivity.class);
                startActivity(intent);
            } else {
                Toast.makeText(activity, "请先实名认证!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "该功能只对车主VIP用户开放!", Toast.LENGTH_SHORT).show();
        }
    }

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

                    HashMap<String, Object> resultMap = HttpUtils.post("/restful/car/homePage", params, activity);

                    // status is read with optString, giving "" when absent, but a missing cars
                    // array throws, and that is reported through the base class handler as a
                    // network error.
                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = (JSONObject) resultMap.get("json");
                        JSONObject returnValueJson = rootJson.getJSONObject("returnValue");

                        status = returnValueJson.optString("status");
                        array = returnValueJson.getJSONArray("cars");

                        handler.sendEmptyMessage(HTTP_CONN_SUCCESS);
                    }

                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * Runs on the main thread; it hides progress for every message and, on success, binds array to
     * the list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {
                case HTTP_CONN_SUCCESS: {
                    list.setAdapter(new CarListAdapter(array, activity));
                    // Replaces the listener from initViews, so opening a car's violations now also
                    // requires status "10"; position indexes the array the adapter was built from.
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                JSONObject item = array.getJSONObject(position);
                                String carId = item.optString("carId");
                                if ("10".equals(status)) {
                                    Intent intent = new Intent(CarOwnersActivity.this, MyViolationActivity.class);
                                    intent.putExtra("carId", carId);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "该功能只对车主VIP用户开放!", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    break;
                }
            }
        }
    };
}
