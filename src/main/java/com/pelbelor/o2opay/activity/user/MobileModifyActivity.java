/*
 * Lets a signed-in user rebind their phone number: the user first requests an SMS code for the
 * current number, then submits the current number, the code and the new number. Each request runs
 * on its own thread. It reads the stored user id and access token from default SharedPreferences
 * and posts them through HttpUtils. A success message to handler shows a toast and closes the
 * screen, and exceptions go to baseHandler. A 60-second resend countdown is kept as a deadline in
 * SharedPreferences, so it carries across onStart, and runnable drives it by reposting itself on
 * handler once a second.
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

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

public class MobileModifyActivity extends BaseActivity {

    /**
     * The only message code that handler acts on; modifyMobile sends it after a successful
     * response.
     */
    private static final int HANDLER_MODIFY_SUCCESS = 100;

    private EditText mobileEt;
    private EditText newMobileEt;
    private EditText vcodeEt;
    /**
     * Send-code button whose label and clickability updateLastSMSTimeButton and removeDJS change
     * during the countdown.
     */
    private Button smsBtn;

    /**
     * Copied from the inputs on the UI thread in toModify and read later by the worker thread in
     * modifyMobile.
     */
    private String vcode;
    private String mobile;
    private String newMobile;

    /**
     * Default preferences, set in onCreate; they hold the countdown deadline, so they must exist
     * before onStart posts runnable.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_modify_activity);
        initViews();

        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    private void initViews() {
        mobileEt = (EditText) findViewById(R.id.et_mobile);
        vcodeEt = (EditText) findViewById(R.id.et_vcode);
        newMobileEt = (EditText) findViewById(R.id.et_new_mobile);
        smsBtn = (Button) findViewById(R.id.btn_vcode);
    }

    public void toModify(View view) {

        // Taps that CommonUtils.isFastDoubleClick flags are dropped entirely, with no toast.
        if (!CommonUtils.isFastDoubleClick()) {

            mobile = mobileEt.getText().toString();
            vcode = vcodeEt.getText().toString();
            newMobile = newMobileEt.getText().toString();

            // Checks run in field order and only the first blank field is reported; only blankness
            // is tested here, not the number format that toGetSMS checks.
            if(StringUtils.isBlank(mobile)){
                ToastUtils.showNormalToast(activity, "原手机号不能为空!", false);
            }else if(StringUtils.isBlank(vcode)){
                ToastUtils.showNormalToast(activity, "验证码不能为空!", false);
            }else if(StringUtils.isBlank(newMobile)){
                ToastUtils.showNormalToast(activity, "新手机号不能为空!", false);
            }else{
                modifyMobile();
            }
        }
    }

    public void toGetSMS(View view) {

        if (!CommonUtils.isFastDoubleClick()) {

            // Reads the number into a local, leaving the mobile field that modifyMobile sends as
            // toModify last set it.
            String mobile = mobileEt.getText().toString();

            if (!StringUtils.isMobile(mobile)) {
                ToastUtils.showNormalToast(this, "请输入正确的手机号！", false);
            } else {

                // Stores when the countdown ends, not when it began: a tap at t ms stores t +
                // 60000. The deadline is written and the tick started before the request, so the
                // button locks whatever the SMS request's outcome.
                long curTime = System.currentTimeMillis();
                SharedPreferences.Editor editor = preferences.edit();
                // PwdModifyActivity uses this same key in the same default preferences, so a
                // countdown started on either screen also locks the other's button.
                editor.putLong("USER_SMS_REGIST_VCODE_LAST_TIME", 60 * 1000L + curTime);
                editor.commit();

                // A delay of 0 runs the first tick on the next pass of the main loop, so the label
                // changes at once.
                handler.postDelayed(runnable, 0);

                toRequestSMSCode(mobile);


            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes a countdown still running from earlier; with no stored deadline the first tick
        // finds a gap of 0 and resets the button.
        handler.postDelayed(runnable, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping pending ticks stops the self-reposting runnable from touching a destroyed
        // activity's views.
        handler.removeCallbacks(runnable);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so handleMessage
     * runs on the main thread and may touch views; the progress dialog is hidden before any code
     * is checked.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            hideProgress();

            switch (msg.what) {

                case HANDLER_MODIFY_SUCCESS: {
                    ToastUtils.showNormalToast(activity, "修改绑定手机成功！", false);
                    finish();
                    break;
                }
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // isActive comes from BaseActivity; while it is false the tick neither updates nor
            // reposts, so the chain stops until onStart posts again.
            if (isActive) {
                updateLastSMSTimeButton();
            }
        }
    };

    private void modifyMobile() {

        showProgress();

        new Thread() {
            public void run() {

                try {

                    // A missing key sends an empty string for that credential.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = preferences.getString("ACCESS_TOKEN", "");
                    String userId = preferences.getString("USER_ID", "");

                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("userId", userId);
                    params.put("accessToken", accessToken);

                    params.put("mobile", mobile);
                    params.put("newMobile", newMobile);
                    // The server takes the SMS code under the name captchas.
                    params.put("captchas", vcode);

                    HashMap<String, Object> resultMap = HttpUtils.post("restful/account/modifyMobile", params, activity);
                    // If the response is not a success, nothing is sent to this handler;
                    // isSuccessResponse has the base handler hide the progress dialog.
                    if (isSuccessResponse(resultMap)) {
                        handler.sendEmptyMessage(HANDLER_MODIFY_SUCCESS);
                    }

                } catch (Exception e) {
                    // 201 goes to BaseActivity's handler, which hides the progress dialog and
                    // shows the network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    /**
     * mobile is final so the worker thread can capture it; it is the number toGetSMS has already
     * checked.
     */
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

                    params.put("mobile", mobile);

                    HashMap<String, Object> resultMap = HttpUtils.post("restful/sms/modifyMobileCaptchas", params, activity);
                    // The result is only passed to isSuccessResponse; success needs no follow-up,
                    // since the countdown started before the request.
                    isSuccessResponse(resultMap);

                } catch (Exception e) {
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();
    }

    private void updateLastSMSTimeButton() {

        long curTime = System.currentTimeMillis();
        // A missing key defaults to now, giving a gap of 0, which takes the reset branch.
        long lastTime = preferences.getLong("USER_SMS_REGIST_VCODE_LAST_TIME", curTime);
        long gap = lastTime - curTime;

        if (gap > 0) {
            // Integer division floors the seconds: a gap of 59,400 ms shows 59, and 800 ms shows 0
            // on the last tick.
            smsBtn.setText("重新发送 (" + gap / 1000 + ")");
            smsBtn.setClickable(false);
            // Reschedules itself once a second while the deadline is ahead; the button stays
            // unclickable so no second code can be requested meanwhile.
            handler.postDelayed(runnable, 1000);
        } else {
            removeDJS();
        }
    }

    private void removeDJS() {
        // Clears every pending tick, including a second chain started by both onStart and
        // toGetSMS. It then restores the idle button and deletes the deadline, so the key exists
        // only while a countdown runs.
        handler.removeCallbacks(runnable);

        smsBtn.setText("获取验证码");
        smsBtn.setClickable(true);

        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("USER_SMS_REGIST_VCODE_LAST_TIME");
        editor.commit();
    }

}
