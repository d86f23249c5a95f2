/*
 * Lets the user apply on behalf of someone else by typing that person's mobile number, real name
 * and ID card number. toRegist reads the three fields, checks them in order and stops at the first
 * blank one with a toast. apply then posts them, with the stored user id and access token, to
 * "restful/quickPass/apply" on a background thread. A success sends HANDLER_APPLY_SUCCESS, and the
 * main-thread handler opens QuickQrCodeActivity; exceptions go to the inherited baseHandler as a
 * network error.
 */
package com.pelbelor.o2opay.activity.quick;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

/**
 * 云闪付协助申请
 */
public class QuickHelpApplyActivity extends BaseActivity {

    /**
     * The handler's only case, so a successful apply is the one path that navigates onward.
     */
    private static final int HANDLER_APPLY_SUCCESS = 100;

    private EditText mobileEt;
    private EditText realNameEt;
    private EditText idCardEt;

    /**
     * Snapshot of the form taken in toRegist on the main thread and read later by the apply
     * thread.
     */
    private String mobile;
    private String realName;
    private String idCard;

    private SharedPreferences preferences;

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Runs for every message, so the spinner shown by apply is cleared before any
            // navigation.
            hideProgress();
            switch (msg.what) {
                case HANDLER_APPLY_SUCCESS:
                    Intent intent = new Intent(QuickHelpApplyActivity.this, QuickQrCodeActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_help_apply_activity);

        // 获取界面元素
        initViews();

        // Assigned after initViews; apply reads the default preferences again on its own thread.
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * 初始化各项视图组件
     */
    private void initViews() {
        mobileEt = (EditText) findViewById(R.id.et_mobile);
        realNameEt = (EditText) findViewById(R.id.et_realName);
        idCardEt = (EditText) findViewById(R.id.et_idCard);
    }

    /**
     * 协助开通
     *
     * @param view
     */
    public void toRegist(View view) {

        // Text is read when the button is tapped, so edits made after a submit only affect the
        // next submit.
        mobile = mobileEt.getText().toString(); //手机号
        realName = realNameEt.getText().toString();
        idCard = idCardEt.getText().toString();

        // Checks run mobile, then ID card, then name; with several fields blank, only the first
        // one's toast appears.
        if (StringUtils.isBlank(mobile)) {
            ToastUtils.showNormalToast(activity, "手机号不能为空!", false);
            return;
        }
        if (StringUtils.isBlank(idCard)) {
            ToastUtils.showNormalToast(activity, "身份证号不能为空!", false);
            return;
        }
        if (StringUtils.isBlank(realName)) {
            ToastUtils.showNormalToast(activity, "姓名不能为空!", false);
            return;
        }

        // Reached only when all three values are non-blank by StringUtils.isBlank.
        apply();

    }

    private void apply() {

        // Progress appears before the thread starts and is hidden by the handler on success.
        showProgress();
        // 启动线程提交数据

        new Thread() {
            public void run() {
                try {
                    // 提交数据请求,获取匹配结果对象
                    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                    String accessToken = sharedPrefs.getString("ACCESS_TOKEN", "");
                    String userId = sharedPrefs.getString("USER_ID", "");
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("accessToken", accessToken);
                    params.put("userId", userId);
                    // The typed values are sent as they are; nothing is trimmed or format-checked
                    // here beyond the blank checks.
                    params.put("mobile", mobile);
                    params.put("realName", realName);
                    params.put("idCard", idCard);

                    HashMap<String, Object> resultMap = HttpUtils.post("restful/quickPass/apply", params, activity);
                    // On a non-success result, this thread posts no message to the local handler.
                    if (isSuccessResponse(resultMap)) {
                        handler.sendEmptyMessage(HANDLER_APPLY_SUCCESS);
                    }
                } catch (Exception e) {
                    // Any exception thrown while building or sending the request is reported as a
                    // network error.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();

    }
}
