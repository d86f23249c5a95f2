/*
 * Shows the signed-in user's name, ID card, original and discounted price for a credit-card check,
 * collects a card number, the bank-reserved mobile and an SMS code, and hands payment off to a web
 * page. onCreate reads the stored token and user id, then loadData fetches the profile on a worker
 * thread and posts LOAD_SUCCESS to handler, which fills the views on the main thread. toGetSMS
 * stores a 60-second deadline in SharedPreferences, starts the runnable countdown, then
 * toRequestSMSCode fetches a serialNumber that toConfirm later puts into the pay URL. Exceptions
 * on worker threads go to baseHandler as a network error.
 */
package com.pelbelor.o2opay.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.activity.receive.JdPayWebActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CardEvaluationActivity extends BaseActivity {
    /**
     * Values of Message.what sent to handler; a code with no case in handleMessage still hides the
     * progress dialog but does nothing else.
     */
    private static final int CONN_SUCCESS = 1;
    private static final int CONN_NET_ERROR = 2;
    private static final int CONN_DATA_ERROR = 3;
    private static final int CONN_LOAD_SUCCESS = 4;
    private static final int LOAD_SUCCESS = 5;

    private static final String TAG = "CardEvaluationActivity";
    private EditText cardNumberEt;
    private EditText mobileEt;
    private EditText vcodeEt;
    private TextView priceTxt;
    /**
     * Read once in onCreate; the worker-thread methods and toConfirm read preferences again
     * instead of using these fields.
     */
    private String accessToken;
    private String userId;
    private String realName;
    private String idCard;
    private String cardNumber;
    private String mobile;
    private String validateCode;
    /**
     * Written by loadData on the worker thread and read on the main thread by handler's
     * LOAD_SUCCESS case.
     */
    private String originalPrice;
    private String price;
    private SharedPreferences preferences;
    /**
     * Set only when an SMS request succeeds and appended to the pay URL in toConfirm; it stays
     * null until such a request has succeeded.
     */
    private String serialNumber;

    private TextView realNameTxt;
    private TextView idCardTxt;
    private TextView orPriceTxt;
    private Button smsBtn;
    private ArrayList<HashMap<String, String>> bankList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_evaluation_activity);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        accessToken = preferences.getString("ACCESS_TOKEN", "");
        userId = preferences.getString("USER_ID", "");
        // initView runs first so the view fields are bound before any LOAD_SUCCESS message can
        // reach handler.
        initView();
        loadData();
    }

    private void initView() {
        realNameTxt = (TextView)findViewById(R.id.txt_name);
        idCardTxt = (TextView)findViewById(R.id.txt_idCard);
        cardNumberEt = (EditText)findViewById(R.id.et_cardNumber);
        mobileEt = (EditText)findViewById(R.id.et_mobile);
        vcodeEt = (EditText)findViewById(R.id.et_vcode);
        smsBtn = (Button)findViewById(R.id.btn_vcode);
        orPriceTxt = (TextView) findViewById(R.id.txt_orPrice);
        priceTxt = (TextView)findViewById(R.id.txt_price);
    }

    /**
     * Click handler: ignores fast repeat taps, checks card number, mobile and code in that order
     * and toasts the first blank one; otherwise opens JdPayWebActivity on a pay URL built from the
     * inputs, the credentials and the latest serialNumber.
     */
    public void toConfirm(View view){
        if (!CommonUtils.isFastDoubleClick()) {
            cardNumber = cardNumberEt.getText().toString();
            mobile = mobileEt.getText().toString();
            validateCode = vcodeEt.getText().toString();
            if(StringUtils.isBlank(cardNumber)){
                ToastUtils.showDataErrorToast(this, "请输入信用卡号!");
            }else if(StringUtils.isBlank(mobile)){
                ToastUtils.showDataErrorToast(this, "请输入银行预留手机号!");
            }else if(StringUtils.isBlank(validateCode)){
                ToastUtils.showDataErrorToast(this, "请输入验证码!");
            }else{
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                String accessToken = preferences.getString("ACCESS_TOKEN", "");
                String userId = preferences.getString("USER_ID", "");
                String url = HttpUtils.URL_WEB_SSL + "restful/cardEvaluation/pay?userId=" + userId + "&accessToken=" + accessToken + "&cardNumber=" + cardNumber + "&smsCaptcha=" + validateCode + "&mobile=" + mobile + "&serialNumber=" + serialNumber;
                Intent intent = new Intent(this, JdPayWebActivity.class);
                intent.putExtra("title", "信用卡检测");
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    /**
     * Fetches the user's profile and both prices on a background thread, because HttpUtils.post
     * blocks and must stay off the main thread.
     */
    private void loadData(){
        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/account/userInfo", params, activity);
                    // Only a success posts LOAD_SUCCESS; a non-success result sends no message
                    // from here, so the views keep their layout values.
                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");
                        realName = rootJson.optString("realName", "");
                        idCard = rootJson.optString("idCard", "");
                        originalPrice = rootJson.optString("originalPrice", "");
                        // optString defaults turn a missing field into an empty string; for
                        // originalPrice the strikethrough span then runs from 0 to 0.
                        price = rootJson.optString("price", "");
                        handler.sendEmptyMessage(LOAD_SUCCESS);
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * Validates the mobile with StringUtils.isMobile before checking the card number, and starts
     * the countdown before the request is sent, so the button locks even when the request later
     * fails.
     */
    public void toGetSMS(View view) {
        if (!CommonUtils.isFastDoubleClick()) {
            String mobile = mobileEt.getText().toString();
            if (!StringUtils.isMobile(mobile)) {
                ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
            } else {
                cardNumber = cardNumberEt.getText().toString();
                if (StringUtils.isBlank(cardNumber)) {
                    ToastUtils.showNormalToast(this, "请输入信用卡号！", false);
                } else {
                    long curTime = System.currentTimeMillis();
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the deadline rather than the click time: a click at time T saves
                    // T+60000, which updateLastSMSTimeButton counts down to; keeping it in
                    // preferences lets onStart resume the countdown after the activity is
                    // recreated.
                    editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime + 60000L);
                    editor.commit();

                    // A delay of 0 runs the first tick on the next message-loop pass; once a few
                    // milliseconds have passed the gap is under 60000, so the label shows 59
                    // (59999/1000).
                    handler.postDelayed(runnable, 0);

                    toRequestSMSCode(mobile);
                }
            }
        }
    }

    public void toCardEvalList(View view){
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(activity, CardevalListActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Sends the mobile and the cardNumber field set in toGetSMS; on success it only stores
     * serialNumber and posts no message, while an exception goes to baseHandler as
     * HANDLER_RESPONSE_NET_ERROR.
     */
    private void toRequestSMSCode(final String mobile) {
        new Thread() {
            @Override
            public void run() {
                try {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);
                    params.put("mobile", mobile);
                    params.put("cardNumber", cardNumber);
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/cardEvaluation/sms", params, activity);
                    if (isSuccessResponse(resultMap)) {
                        JSONObject rootJson = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");
                        // optString without a default yields an empty string when the key is
                        // absent.
                        serialNumber = rootJson.optString("serialNumber");
                    }
                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * Remaining time is the stored deadline minus now; with no stored deadline the default is now,
     * so gap is 0 and the button resets. Example: 15400 ms after the click gap is 44600 and the
     * label reads (44), then the method reposts itself 1000 ms later.
     */
    private void updateLastSMSTimeButton() {
        long curTime = System.currentTimeMillis();
        long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
        long gap = lastTime - curTime;

        if (gap > 0) {
            smsBtn.setText("重新发送 (" + gap / 1000 + ")");
            // Taps are blocked while counting; only removeDJS makes the button clickable again.
            smsBtn.setClickable(false);
            handler.postDelayed(runnable, 1000);
        } else {
            removeDJS();
        }
    }

    /**
     * Stops pending ticks, restores the label and clickability, and deletes the deadline so a
     * later onStart does not restart the countdown.
     */
    private void removeDJS() {
        handler.removeCallbacks(runnable);
        smsBtn.setText("获取验证码");
        smsBtn.setClickable(true);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
        editor.commit();
    }

    /**
     * Each tick updates only while isActive is true; when it is false nothing reposts, so the
     * chain stops until onStart or toGetSMS posts it again.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (isActive) {
                updateLastSMSTimeButton();
            }
        }
    };
    /**
     * Created while the activity is constructed on the main thread, so messages from worker
     * threads and the runnable ticks run there and may touch views.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // hideProgress runs for every message, whatever its code.
            hideProgress();
            switch (msg.what) {
                case CONN_SUCCESS:
                    CardEvaluationActivity.this.finish();
                    break;
                case CONN_NET_ERROR:
                    Toast.makeText(CardEvaluationActivity.this, "网络连接异常!", Toast.LENGTH_SHORT).show();
                    break;
                case CONN_DATA_ERROR:
                    Toast.makeText(CardEvaluationActivity.this, "获取数据失败!", Toast.LENGTH_SHORT).show();
                    break;
                case LOAD_SUCCESS:
                    realNameTxt.setText(realName);
                    idCardTxt.setText(idCard);
                    SpannableString mspOrPrice = new SpannableString(originalPrice);
                    // The span covers the whole original price, so every character is struck
                    // through.
                    mspOrPrice.setSpan(new StrikethroughSpan(), 0, originalPrice.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                    orPriceTxt.setText(mspOrPrice);
                    priceTxt.setText(price);
                    break;
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes any countdown whose deadline is still in preferences; if there is none, the
        // first tick just resets the button.
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so runnable does not fire on a destroyed activity.
        handler.removeCallbacks(runnable);
    }

    private void toRegist() {
        showProgress();
        new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    params.put("cardNumber", cardNumber);
                    params.put("mobile", mobile);
                    params.put("validateCode", validateCode);
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/bankCard/addCard", params, CardEvaluationActivity.this);
                    if (isSuccessResponse(resultMap)) {
                        handler.sendEmptyMessage(CONN_SUCCESS);
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                    handler.sendEmptyMessage(CONN_LOAD_SUCCESS);
                }
            }
        }.start();
    }
}
