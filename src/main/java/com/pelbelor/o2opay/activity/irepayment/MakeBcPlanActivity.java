/*
 * Collects a daily spending amount, a daily count from 2 to 5, a province, a city and a set of
 * calendar days for one bank card, then posts them as a new plan and opens the preview screen with
 * the reply. onCreate starts two worker threads. One fetches the card's allowed date range, which
 * the main-thread handler applies to the calendar; the other fetches the area list and swaps it
 * into provinceMap. The province and city sheets are built in provinceMap's key order, and the
 * listener walks that same order to turn a picked index back into a name.
 */
package com.pelbelor.o2opay.activity.irepayment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;
import com.pelbelor.o2opay.common.view.NormalActionSheet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MakeBcPlanActivity extends BaseActivity {
    private static final String TAG = "MakeBcPlanActivity";

    /**
     * Tags passed to normalSheet.show and handed back to ResultItemSelectedListener, which uses
     * them to tell a province pick from a city pick.
     */
    private static final int TYPE_ACTION_SHEET_PROVINCE = 3;
    private static final int TYPE_ACTION_SHEET_CITY = 4;

    private static final int TYPE_ACTION_SHEET_BANK = 1;

    /**
     * Message codes sent by the worker threads to handler; each is handled on the main thread,
     * where views may be touched.
     */
    private static final int CONN_SUCCESS = 1;
    private static final int CONN_NET_ERROR = 2;
    private static final int CONN_DATA_ERROR = 3;
    private static final int CONN_LOAD_SUCCESS = 4;

    /**
     * Sent once the area map is ready; it matches no case in handleMessage, so hiding the progress
     * indicator is its only effect.
     */
    private static final int CONN_AREA_SUCCESS = 5;
    /** 银行卡列表 */
    private ArrayList<HashMap<String,String>> bankList ;

    /**
     * Read from the default shared preferences in onCreate; they are empty strings when nothing is
     * stored.
     */
    private String accessToken;
    private String userId;

    /**
     * Set by toConfirm from the form and read by the toRegist thread, so each submit posts the
     * values of its own validation.
     */
    private String amount;
    private String dayTimes;
    private String bankCardId;
    private String rpDates;


    /**
     * The province and city label texts at submit time; they are posted and also passed to the
     * preview screen.
     */
    private String province;
    private String city;

    /**
     * Written by the load thread as yyyy-MM-dd text, or "" when the reply lacks the key; null
     * before that.
     */
    private String startDate;//计划开始时间
    private String endDate;//计划结束时间

    private EditText amountEt;
    private EditText dayTimesEt;

    private TextView provinceTxt;
    private TextView cityTxt;

    /**
     * One sheet serves both lists; the tag given to show tells the listener which list the
     * position belongs to.
     */
    private NormalActionSheet normalSheet;
    private NormalActionSheet normalSheet1;

    // 省 -> 市 -> 区县 -> 区县编码
    volatile HashMap<String , HashMap<String,HashMap<String ,String>>> provinceMap = new HashMap<>();

    // 刷新日历相关
    MaterialCalendarView materialCalendarView;
    CalendarDay currentDate;
    /**
     * Cleared on every province or city pick.
     */
    String selectedCountyCode;
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and can
     * update views.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs for every code, including CONN_AREA_SUCCESS, which has no case below.
            hideProgress();
            switch (msg.what){
                case CONN_SUCCESS:
                    finish();//结束当前页面
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(MakeBcPlanActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(MakeBcPlanActivity.this, "网络连接异常!",Toast.LENGTH_SHORT).show();
                    break;
                case CONN_LOAD_SUCCESS:
                    // A date of "" or any text not in yyyy-MM-dd makes parse throw. The catch then
                    // leaves the failed bound null, and any bound after it. A bad start leaves
                    // both null; a bad end leaves only maxDate null.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date minDate = null;
                    Date maxDate = null ;
                    // 加载失败时日期可能为空
                    if (startDate != null && endDate != null) {
                        try {
                            minDate = format.parse(startDate);
                            maxDate = format.parse(endDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Applied even when both bounds are still null, for example when the load
                    // thread failed before writing the dates, since that path also sends
                    // CONN_LOAD_SUCCESS.
                    materialCalendarView.state().edit()
                            .setMinimumDate(minDate)
                            .setMaximumDate(maxDate)
                            .commit();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ir_make_bc_plan_activity);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        // The card whose plan is made; it is posted by both the load and the submit request and
        // passed on to the preview.
        bankCardId = getIntent().getStringExtra("bankCardId");

        // Both loads start threads before initView runs. Their messages are handled only after
        // onCreate returns, so materialCalendarView is set by the time CONN_LOAD_SUCCESS arrives.
        toLoadBankData();
        loadCityDataMap();
        initView();
    }

    private void initView() {
        provinceTxt = (TextView) findViewById(R.id.btn_province);
        cityTxt = (TextView) findViewById(R.id.btn_city);
        amountEt = (EditText) findViewById(R.id.et_amount);
        dayTimesEt = (EditText) findViewById(R.id.et_dayTimes);

        // Only this sheet gets the listener, so every province and city pick goes through
        // ResultItemSelectedListener.
        normalSheet = new NormalActionSheet(activity);
        normalSheet.setResultItemSelectedListener(new ResultItemSelectedListener());

        materialCalendarView = (MaterialCalendarView)findViewById(R.id.calendarView);
        try {
            // Multiple selection lets several days be picked for rpDates; any exception from these
            // calls is only printed.
            materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
            materialCalendarView.setSelectionColor(Color.RED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Checks amount, daily count, province and city in that order. It stops at the first failure
     * with that field's toast, so one message shows per tap, and it keeps each value in its field
     * for toRegist.
     */
    public void toConfirm(View view){
        amount = amountEt.getText().toString();
        // Non-numeric text that is not blank reads as 0, so it is refused like a blank one.
        if(StringUtils.isBlank(amount) || StringUtils.toDouble(amount, 0) <= 0){
            ToastUtils.showNormalToast(activity,"请输入正确的消费金额!",false);
            return;
        }
        dayTimes = dayTimesEt.getText().toString();
        // The range is inclusive and the value is parsed as a double, so "2" and "5" pass and so
        // does "2.5". "1" and "6" are rejected, and so is non-numeric text.
        if(StringUtils.isBlank(dayTimes) || StringUtils.toDouble(dayTimes, 0) < 2 ||StringUtils.toDouble(dayTimes, 0) > 5){
            ToastUtils.showNormalToast(activity,"日消费次数不能小于2或大于5!",false);
            return;
        }
        province = provinceTxt.getText().toString();
        // The placeholder text counts as no choice, the same as blank text.
        if(StringUtils.isBlank(province) || "请选择省".equals(province)){
            ToastUtils.showNormalToast(activity,"请选择所在省!",false);
            return;
        }
        city = cityTxt.getText().toString();
        // Picking a new province sets the city label to "", so this blank check forces a fresh
        // city pick.
        if(StringUtils.isBlank(city) || "请选择市".equals(city)){
            ToastUtils.showNormalToast(activity,"请选择所在市!",false);
            return;
        }

        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        List<CalendarDay> selectedDates = materialCalendarView.getSelectedDates();
        // Joins the picked days as yyyy-MM-dd separated by commas, for example three days become
        // "d1,d2,d3". With no day picked the loop doesn't run and rpDates stays null, not the days
        // of an earlier submit.
        rpDates = null;
        for (int i = 0; i < selectedDates.size(); i++) {
            CalendarDay calendarDay = selectedDates.get(i);
            if(i ==0){
                rpDates = sdf.format(calendarDay.getDate());
            }else{
                rpDates += ("," + sdf.format(calendarDay.getDate()));
            }
        }
        // The calendar days are optional here; toRegist posts rpDates even when it is null.
        toRegist();
    }

    /**加载银行卡信息*/
    private void toLoadBankData() {
        // The indicator is hidden by whichever handler message is handled next.
        showProgress();
        new Thread(){
            public void run(){
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("bankCardId", bankCardId);
                    // HttpUtils.post runs on this worker thread. Only a reply that
                    // isSuccessResponse accepts is read; otherwise this thread sends no message.
                    HashMap<String,Object> resultMap = HttpUtils.post("restful/bankCard/rcard_cbd_info", params,MakeBcPlanActivity.this);
                    if(isSuccessResponse(resultMap)){
                        JSONObject returnJson = (JSONObject) resultMap.get("json");
                        JSONObject jsonObject = returnJson.getJSONObject("returnValue");
                        // optString gives "" for a missing key, which the handler's date parse
                        // then rejects.
                        startDate = jsonObject.optString("startDate", "");
                        endDate = jsonObject.optString("endDate", "");
                        handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG,e.toString());
                    // An exception still sends CONN_LOAD_SUCCESS, so the calendar limits are
                    // applied with whatever dates were set, possibly none.
                    handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                }
            };
        }.start();
    }

    /**
     * Posts the values stored by the last toConfirm. On success the returnValue object goes as
     * JSON text, with the card id, province and city, to IrBcPlanPreActivity. CONN_SUCCESS then
     * finishes this screen, so leaving the preview does not come back to the form.
     */
    private void toRegist() {
        showProgress();
        new Thread(){
            public void run(){
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("dailyAmount", amount);
                    params.put("dayTimes", dayTimes);
                    params.put("bankCardId", bankCardId);
                    params.put("rpDates", rpDates);
                    params.put("province", province);
                    params.put("city", city);

                    HashMap<String,Object> resultMap = HttpUtils.post("restful/cbdrepayplan/addPlan", params,MakeBcPlanActivity.this);
                    if(isSuccessResponse(resultMap)){
                        JSONObject returnJson = (JSONObject) resultMap.get("json");
                        JSONObject returnValueJson = returnJson.getJSONObject("returnValue");
                        String planStr = returnValueJson.toString();
                        Intent intent = new Intent(MakeBcPlanActivity.this, IrBcPlanPreActivity.class);
                        intent.putExtra("title", "计划预览");
                        intent.putExtra("planStr", planStr);
                        intent.putExtra("bankCardId",bankCardId);
                        intent.putExtra("province", province);
                        intent.putExtra("city", city);
                        startActivity(intent);
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG,e.toString());
                    // Any exception, such as a reply without a returnValue object, ends with the
                    // data error toast.
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            };
        }.start();
    }

    /**
     * isFastDoubleClick filters rapid repeat taps, and the keyboard is hidden before the sheet
     * opens. Each province becomes a one-entry map under "name", in provinceMap's key order.
     * Before the area list loads, the map is empty and the sheet gets an empty list.
     */
    public void toShowProvince(View v){
        if (!CommonUtils.isFastDoubleClick()) {
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            ArrayList<HashMap<String, String>> provinceList = new ArrayList<>();
            Set<String> provinceSet = provinceMap.keySet();
            for (String province : provinceSet) {
                HashMap<String, String> map = new HashMap<>();
                map.put("name", province);
                provinceList.add(map);
            }
            normalSheet.show(view, provinceList, TYPE_ACTION_SHEET_PROVINCE);
        }
    }
    public void toShowCity(View v){
        if (!CommonUtils.isFastDoubleClick()) {
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            ArrayList<HashMap<String, String>> cityList = new ArrayList<>();
            String province = provinceTxt.getText().toString();
            // With the placeholder still shown, the sheet opens empty. Otherwise the label must be
            // a key of provinceMap, as it is after a pick from the province sheet.
            if(!"请选择省".equals(province)){
                Set<String> citySet = provinceMap.get(province).keySet();
                for (String city : citySet) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("name", city);
                    cityList.add(map);
                }
            }
            normalSheet.show(view, cityList, TYPE_ACTION_SHEET_CITY);
        }
    }
    /**
     * Fetches all areas as flat province, city, county and code rows and groups them into
     * provinceMap. The map is filled on this worker thread and replaces provinceMap only when
     * complete, so the sheets on the main thread never read it while it is being written.
     */
    private void loadCityDataMap(){
        new Thread(){
            @Override
            public void run() {
            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String accessToken = preferences.getString("ACCESS_TOKEN", "");
                String userId = preferences.getString("USER_ID", "");
                HashMap<String, Object> params = new HashMap<>();
                params.put("userId",userId);
                params.put("accessToken", accessToken);
                HashMap<String, Object> resultMap = HttpUtils.post("restful/cbdrepayplan/areas", params, activity);
                if (isSuccessResponse(resultMap)) {
                    JSONObject returnJson = (JSONObject) resultMap.get("json");
                    JSONArray cityJSONArray = returnJson.getJSONArray("returnValue");
                    int cityLen = cityJSONArray.length();
                    HashMap<String , HashMap<String,HashMap<String ,String>>> areaMap = new HashMap<>();
                    // Rows are grouped by province, then by city. For example, rows (P, C, K1, 01)
                    // and (P, C, K2, 02) give P -> C -> {K1: 01, K2: 02}. A repeated county under
                    // the same city keeps the last code, and missing fields become "" keys.
                    for (int i = 0; i < cityLen; i++) {
                        JSONObject json = cityJSONArray.getJSONObject(i);
                        String province = json.optString("province", "");
                        String city = json.optString("city", "");
                        String county = json.optString("county", "");
                        String code = json.optString("code", "");
                        HashMap<String, HashMap<String, String>> cityMap = areaMap.get(province);
                        if (cityMap == null) {
                            cityMap = new HashMap<>();
                            areaMap.put(province, cityMap);
                        }
                        HashMap<String, String> countyMap = cityMap.get(city);
                        if (countyMap == null) {
                            countyMap = new HashMap<>();
                            cityMap.put(city, countyMap);
                        }
                        countyMap.put(county, code);
                    }
                    // The finished map is published in one write to the volatile field, so readers
                    // see either the old map or the complete new one.
                    provinceMap = areaMap;
                    handler.sendEmptyMessage(CONN_AREA_SUCCESS);
                }
            } catch (Exception e) {
                // Any failure, such as a reply without a returnValue array, leaves provinceMap as
                // it was and sends the network error code to baseHandler.
                baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
            }
            };
        }.start();
    }
    /**
     * Turns a picked position back into a name by walking the key set the sheet was built from
     * until the count equals pos. For keys iterating as P0, P1, P2 and pos 1, it stops at P1. A
     * pos past the end gives the last key, and an empty set gives null.
     */
    private class ResultItemSelectedListener implements NormalActionSheet.IResultItemSelectedListener {
        @Override
        public void onItemSelected(int tag, int pos) {
            switch (tag){
                case TYPE_ACTION_SHEET_PROVINCE:
                    //选择省改变，重置市、区县
                    Set<String> provinceSet = provinceMap.keySet();
                    int i=0;
                    String pickedProvince =null ;
                    for (String province : provinceSet) {
                        pickedProvince = province;
                        if(pos == i){
                            break;
                        }
                        i++;
                    }
                    provinceTxt.setText(pickedProvince);
                    // A new province makes the old city invalid, so the city label is cleared and
                    // must be picked again.
                    cityTxt.setText("");
                    selectedCountyCode = null;
                    break;
                case TYPE_ACTION_SHEET_CITY:
                    String province = provinceTxt.getText().toString();
                    // Cities are looked up under the current province label, which must still
                    // match the province the city sheet was built for.
                    Set<String> citySet = provinceMap.get(province).keySet();
                    int j=0;
                    String pickedCity =null ;
                    for (String city : citySet) {
                        pickedCity = city;
                        if(pos == j){
                            break;
                        }
                        j++;
                    }
                    cityTxt.setText(pickedCity);
                    selectedCountyCode = null;
                    break;
            }
        }
    }

}
