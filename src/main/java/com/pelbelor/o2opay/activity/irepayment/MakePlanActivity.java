/*
 * Collects an amount, a capital and a set of calendar days for one bank card, posts them as a new
 * plan and opens the preview screen with the reply. onCreate starts a worker thread that fetches
 * the card's name, number, bill and due dates and its allowed date range. The main-thread handler
 * shows those values and limits the calendar to that range. toConfirm validates the form, stores
 * the values in fields and calls toRegist. Its thread posts them and, on success, starts
 * IrPlanPreActivity and finishes this screen.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MakePlanActivity extends BaseActivity {
    private static final String TAG = "MakePlanActivity";

    private static final int TYPE_ACTION_SHEET_BANK = 1;

    private static final int CONN_SUCCESS = 1;
    private static final int CONN_NET_ERROR = 2;
    private static final int CONN_DATA_ERROR = 3;
    private static final int CONN_LOAD_SUCCESS = 4;

    /** 银行卡列表 */
    private ArrayList<HashMap<String,String>> bankList ;

    private String accessToken;
    private String userId;

    /**
     * Set by toConfirm and read by the toRegist thread when it builds the request.
     */
    private String amount;
    private String capital;
    private String bankCardId;
    private String rpDates;

    // == 银行卡相关信息
    private String bankName;
    /**
     * Written by the load thread and shown by the CONN_LOAD_SUCCESS case; each is "" when the
     * reply lacks that key.
     */
    private String cardNumber;
    private String realName;
    private String billDate;
    private String dueDate;
    private String startDate;//计划开始时间
    private String endDate;//计划结束时间

    private EditText amountEt;
    private EditText capitalEt;

    private TextView bankNameTxt;
    private TextView cardNumberTxt;
    private TextView billDateTxt;
    private TextView dueDateTxt;

    // 刷新日历相关
    MaterialCalendarView materialCalendarView;
    CalendarDay currentDate;
    /**
     * Created on the main thread while the activity is built, so handleMessage may update views.
     * It hides the progress indicator for every code before acting on it.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what){
                case CONN_SUCCESS:
                    finish();//结束当前页面
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(MakePlanActivity.this, "获取数据失败!",Toast.LENGTH_SHORT).show();
                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(MakePlanActivity.this, "网络连接异常!",Toast.LENGTH_SHORT).show();
                    break;
                // Shows the loaded card fields and limits the calendar to the returned date range.
                case CONN_LOAD_SUCCESS:
                    bankNameTxt.setText(bankName);
                    cardNumberTxt.setText(cardNumber);
                    billDateTxt.setText(billDate);
                    dueDateTxt.setText(dueDate);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    Date minDate = null;
                    Date maxDate = null ;
                    // 加载失败时日期可能为空
                    if (startDate != null && endDate != null) {
                        // A date of "" or any text not in yyyy-MM-dd makes parse throw, leaving
                        // the failed bound null, and any bound after it.
                        try {
                            minDate = format.parse(startDate);
                            maxDate = format.parse(endDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Applied even when both bounds stayed null.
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
        setContentView(R.layout.ir_make_plan_activity);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        // The card whose details are loaded; it is posted again with the plan and passed to the
        // preview.
        bankCardId = getIntent().getStringExtra("bankCardId");

        // The load thread starts before initView, but its message is handled only after onCreate
        // returns, when the text views and calendar are already set.
        toLoadBankData();
        initView();
    }

    private void initView() {
        bankNameTxt = (TextView) findViewById(R.id.txt_bank_name);
        cardNumberTxt = (TextView) findViewById(R.id.txt_cardNumber);
        billDateTxt = (TextView) findViewById(R.id.txt_bill_date);
        dueDateTxt = (TextView) findViewById(R.id.txt_due_date);
        amountEt = (EditText) findViewById(R.id.et_amount);
        capitalEt = (EditText) findViewById(R.id.et_capital);


        materialCalendarView = (MaterialCalendarView)findViewById(R.id.calendarView);
        try {
            // Multiple selection lets several days be picked; any exception from these calls is
            // only printed.
            materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_MULTIPLE);
            materialCalendarView.setSelectionColor(Color.RED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both amounts must parse to a number above zero. Blank, non-numeric or non-positive input
     * stops with the same toast for either field.
     */
    public void toConfirm(View view){
        amount = amountEt.getText().toString();
        if(StringUtils.isBlank(amount) || StringUtils.toDouble(amount, 0) <= 0){
            ToastUtils.showNormalToast(activity,"请输入正确的金额!",false);
            return;
        }
        capital = capitalEt.getText().toString();
        if(StringUtils.isBlank(capital) || StringUtils.toDouble(capital, 0) <= 0){
            ToastUtils.showNormalToast(activity,"请输入正确的金额!",false);
            return;
        }

        // The joined days follow the order of the list getSelectedDates returns.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        List<CalendarDay> selectedDates = materialCalendarView.getSelectedDates();
        // Joins the picked days as comma-separated yyyy-MM-dd values. If none are picked, rpDates
        // is null, not the days of an earlier submit.
        rpDates = null;
        for (int i = 0; i < selectedDates.size(); i++) {
            CalendarDay calendarDay = selectedDates.get(i);
            if(i ==0){
                rpDates = sdf.format(calendarDay.getDate());
            }else{
                rpDates += ("," + sdf.format(calendarDay.getDate()));
            }
        }
        toRegist();
    }

    /**加载银行卡信息*/
    private void toLoadBankData() {
        // Hidden again when the handler handles the next message.
        showProgress();
        new Thread(){
            public void run(){
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("bankCardId", bankCardId);
                    // Only a reply that isSuccessResponse accepts is read; the card fields are
                    // written on this thread before the message is sent.
                    HashMap<String,Object> resultMap = HttpUtils.post("restful/bankCard/rcard_info", params,MakePlanActivity.this);
                    if(isSuccessResponse(resultMap)){
                        JSONObject returnJson = (JSONObject) resultMap.get("json");
                        JSONObject jsonObject = returnJson.getJSONObject("returnValue");
                        bankName = jsonObject.optString("bankName", "");
                        cardNumber = jsonObject.optString("cardNumber", "");
                        realName = jsonObject.optString("realName", "");
                        billDate = jsonObject.optString("billDate", "");
                        dueDate =jsonObject.optString("dueDate", "");
                        startDate = jsonObject.optString("startDate", "");
                        endDate = jsonObject.optString("endDate", "");

                        handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG,e.toString());
                    // Exceptions, such as an answer without its returnValue, show the data error toast.
                    handler.sendEmptyMessage(CONN_DATA_ERROR);
                }
            };
        }.start();
    }

    /**
     * Posts the values stored by the last toConfirm. On success the returnValue object goes as
     * JSON text, with the card id, to IrPlanPreActivity, and CONN_SUCCESS finishes this screen.
     */
    private void toRegist() {
        showProgress();
        new Thread(){
            public void run(){
                try {
                    HashMap<String,Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("amount", amount);
                    params.put("capital", capital);
                    params.put("bankCardId", bankCardId);
                    params.put("rpDates", rpDates);
                    HashMap<String,Object> resultMap = HttpUtils.post("restful/repayplan/addPlan", params,MakePlanActivity.this);
                    if(isSuccessResponse(resultMap)){
                        JSONObject returnJson = (JSONObject) resultMap.get("json");
                        JSONObject returnValueJson = returnJson.getJSONObject("returnValue");
                        String planStr = returnValueJson.toString();
                        Intent intent = new Intent(MakePlanActivity.this, IrPlanPreActivity.class);
                        intent.putExtra("title", "计划预览");
                        intent.putExtra("planStr", planStr);
                        intent.putExtra("bankCardId",bankCardId);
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
}
