/*
 * Changes or resets the account password with an SMS code. The user requests a code for a phone
 * number, then submits the number, the code and a new password of at least six characters. The
 * title in the launching Intent chooses between the forget-password and modify-password endpoints
 * and is shown as the screen title. Requests run on worker threads with the stored user id and
 * access token; success reaches handler, which shows a toast and closes the screen. A 60-second
 * resend countdown is kept as a deadline in default SharedPreferences and ticked once a second by
 * runnable.
 */
package com.pelbelor.o2opay.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

public class PwdModifyActivity extends BaseActivity {

    /**
     * Only message code handler acts on, sent by modifyPwd after a successful response.
     */
    private static final int HANDLER_MODIFY_SUCCESS = 100;

    private EditText mobileEt;
    private EditText vcodeEt;
    private EditText pwdEt;
    private Button smsBtn;

    /**
     * Filled from the inputs on the main thread in toModify, then read by the worker thread in
     * modifyPwd.
     */
    private String vcode;
    private String mobile;
    private String pwd;

    private SharedPreferences preferences;

    /**
     * Endpoint paths chosen in initViews from the Intent title; both are set before any request
     * can be sent.
     */
    private String smsURL;
    private String commitURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pwd_modify_activity);
        initViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void initViews() {

        TextView titleTxt = (TextView) findViewById(R.id.txt_title);

        String title = this.getIntent().getStringExtra("title");

        // A blank or missing title leaves the layout's own title text in place.
        if (StringUtils.isNotBlank(title)) {

            titleTxt.setText(title);
        }

        // Exact match only: any other title, including null, selects the modify-password
        // endpoints.
        if ("忘记密码".equals(title)) {
            smsURL = "restful/sms/forgetPwdCaptchas";
            commitURL = "restful/user/resetPws";
        } else {
            smsURL = "restful/sms/modifyPwdCaptchas";
            commitURL = "restful/account/modifyPws";
        }

        mobileEt = (EditText) findViewById(R.id.et_mobile);
        vcodeEt = (EditText) findViewById(R.id.et_vcode);
        pwdEt = (EditText) findViewById(R.id.et_pwd);
        smsBtn = (Button) findViewById(R.id.btn_vcode);
    }

    public void toModify(View view) {

        if (!CommonUtils.isFastDoubleClick()) {

            mobile = mobileEt.getText().toString();
            vcode = vcodeEt.getText().toString();
            pwd = pwdEt.getText().toString();

            if (StringUtils.isBlank(mobile)) {
                ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
            } else if (StringUtils.isBlank(vcode)) {
                ToastUtils.showNormalToast(activity, "验证码不能为空!", false);
            } else if (StringUtils.isBlank(pwd) || pwd.length() < 6) {
                ToastUtils.showNormalToast(activity, "密码不能小于6位!", false);
            } else {
                modifyPwd();
            }

        }
    }

    public void toGetSMS(View view) {

        if (!CommonUtils.isFastDoubleClick()) {

            // Only the number format is checked here; the local leaves the mobile field as
            // toModify last set it.
            String mobile = mobileEt.getText().toString();

            if (!StringUtils.isMobile(mobile)) {
                ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
            } else {

                long curTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = preferences.edit();
                // Holds the end of the countdown, now plus 60000 ms. MobileModifyActivity uses the
                // same key and preferences, so a countdown started on either screen also locks the
                // other's send button.
                editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", 60 * 1000L + curTime);
                editor.commit();

                // Ticking starts at once, before the request is sent, so the button locks whatever
                // the request's outcome.
                handler.postDelayed(runnable, 0);

                toRequestSMSCode(mobile);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Picks up a countdown still running from earlier; with no stored deadline the first tick
        // resets the button.
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating tick so it does not run against a destroyed activity's views.
        handler.removeCallbacks(runnable);
    }

    /**
     * Built on the main thread with the activity, so its messages are handled there; the progress
     * dialog is hidden before any code is checked.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideProgress();

            switch (msg.what) {

                case HANDLER_MODIFY_SUCCESS: {
                    ToastUtils.showNormalToast(activity, "密码修改成功！", false);
                    finish();
                    break;
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // While isActive from BaseActivity is false, the tick does nothing and does not
            // repost, ending the chain until onStart.
            if (isActive) {
                updateLastSMSTimeButton();
            }
        }
    };

    private void modifyPwd() {

        showProgress();

        new Thread() {
            public void run() {

                try {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);

                    params.put("mobile", mobile);
                    // The new password goes under passWord and the SMS code under captchas,
                    // alongside the stored credentials.
                    params.put("passWord", pwd);
                    params.put("captchas", vcode);

                    HashMap<String, Object> resultMap = HttpUtils.post(commitURL, params, activity);
                    // Without success no message reaches this handler; only the catch below
                    // reports to baseHandler.
                    if (isSuccessResponse(resultMap)) {
                        handler.sendEmptyMessage(HANDLER_MODIFY_SUCCESS);
                    }

                } catch (Exception e) {
                    // Any exception from reading preferences, posting or parsing is reported to
                    // the base handler as a network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    private void toRequestSMSCode(final String mobile) {

        new Thread() {
            public void run() {

                try {

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);

                    // This endpoint takes the number under account, while the commit request sends
                    // it under mobile.
                    params.put("account", mobile);

                    HashMap<String, Object> resultMap = HttpUtils.post(smsURL, params, activity);
                    // The response is only checked; success needs no follow-up, since the
                    // countdown is already running.
                    isSuccessResponse(resultMap);

                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    private void updateLastSMSTimeButton() {

        long curTime = System.currentTimeMillis();
        // With no stored deadline, lastTime equals curTime and the gap is 0, so the button is
        // reset.
        long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
        long gap = lastTime - curTime;

        if (gap > 0) {
            // Whole seconds left, floored: 30,999 ms shows 30.
            smsBtn.setText("重新发送 (" + gap / 1000 + ")");
            smsBtn.setClickable(false);
            // Reposts itself one second later while time remains, keeping the button unclickable.
            handler.postDelayed(runnable, 1000);
        } else {
            removeDJS();
        }
    }

    private void removeDJS() {
        // Removes all pending ticks, then restores the idle button and deletes the deadline so a
        // later onStart finds no countdown.
        handler.removeCallbacks(runnable);

        smsBtn.setText("获取验证码");
        smsBtn.setClickable(true);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
        editor.commit();
    }

}
