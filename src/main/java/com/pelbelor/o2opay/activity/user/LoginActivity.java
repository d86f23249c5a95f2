/*
 * Signs a user in with an account and password and stores the session that the other screens read.
 * toLogin checks that both fields are filled, then login posts them to "restful/user/signIn" on a
 * worker thread. On success the fields of "returnValue" go into the default SharedPreferences, the
 * account is set as the JPush alias, and handler opens HomeActivity and closes this screen. The
 * account field is prefilled from LAST_LOGIN_ACCOUNT, which each successful login writes.
 */
package com.pelbelor.o2opay.activity.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.pelbelor.o2opay.R;
import com.pelbelor.o2opay.activity.HomeActivity;
import com.pelbelor.o2opay.activity.base.BaseActivity;
import com.pelbelor.o2opay.common.utils.CommonUtils;
import com.pelbelor.o2opay.common.utils.HttpUtils;
import com.pelbelor.o2opay.common.utils.StringUtils;
import com.pelbelor.o2opay.common.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private final static String TAG = "LoginActivity";
    /**
     * The only message code handled here; any other code just hides the progress.
     */
    private static final int HANDLER_LOGIN_SUCCESS = 100;

    private EditText nameEt;
    private EditText pwdEt;

    /**
     * Made during construction, so handleMessage runs on the main thread, where the next activity
     * is started.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            hideProgress();
            switch (msg.what) {

                case HANDLER_LOGIN_SUCCESS:
                    Intent intent = new Intent(activity, HomeActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so going back from HomeActivity does not
                    // return here.
                    LoginActivity.this.finish();

                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        nameEt = (EditText) findViewById(R.id.et_name);
        pwdEt = (EditText) findViewById(R.id.et_pwd);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // Empty on first use, since "" is the default when no login has been saved.
        nameEt.setText(preferences.getString("LAST_LOGIN_ACCOUNT", ""));
    }

    /**
     * 忘记密码
     */
    public void toForgetPwd(View view) {
        // Skips the tap when isFastDoubleClick reports a quick repeat.
        if (!CommonUtils.isFastDoubleClick()) {
            Intent intent = new Intent(activity, PwdModifyActivity.class);
            // PwdModifyActivity gets its title through this extra.
            intent.putExtra("title", "忘记密码");
            startActivity(intent);
        }
    }

    /**
     * 登录
     */
    public void toLogin(View view) {
        // Takes a View so it can serve as a click callback; the text is read as typed, without
        // trimming.
        String name = nameEt.getText().toString();
        String pwd = pwdEt.getText().toString();

        // Each empty check shows a toast and returns before any request, so login only receives
        // values that pass StringUtils.isBlank.
        if (StringUtils.isBlank(name)) {
            ToastUtils.showNormalToast(this, "用户名/手机号不能为空!", false);
            return;
        }

        if (StringUtils.isBlank(pwd)) {
            ToastUtils.showNormalToast(this, "密码不能为空!", false);
            return;
        }

        login(name, pwd);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back ends the whole process through System.exit(0) instead of finishing the activity;
        // every other key goes to the default handling, and its result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            System.exit(0);
        }else {
            result = super.onKeyDown(keyCode, event);   
        }
        return result;
    }
    
    /**
     * 登录
     * 
     * @param name
     * @param pwd
     */
    private void login(String name, String pwd) {
        showProgress();
        // Final copies let the anonymous Thread read the arguments.
        final String account = name;
        final String signPassword = pwd;
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("account", account);
                    params.put("signPassword", signPassword);

                    // A blocking network call, which is why it runs off the main thread.
                    HashMap<String, Object> resultMap = HttpUtils.post("restful/user/signIn", params, activity);

                    if (isSuccessResponse(resultMap)) {
                        // Each field uses optString with "", so a missing value is saved as an
                        // empty string rather than failing the login.
                        JSONObject rootJson = ((JSONObject) resultMap.get("json")).getJSONObject("returnValue");

                        String accessToken = rootJson.optString("accessToken","");
                        String userId = rootJson.optString("userId","");
                        // This local shadows the captured account, so the alias and the "ACCOUNT"
                        // key hold the value the server returns, not the typed text.
                        String account = rootJson.optString("account","");
                        String authStatus = rootJson.optString("authStatus","");
                        String storeStatus = rootJson.optString("storeStatus","");
                        String anroidUrl = rootJson.optString("anroidUrl","");
                        String androidVer = rootJson.optString("androidVer","");
                        String updateMsg = rootJson.optString("updateMsg","");
                        
                        String hotline = rootJson.optString("hotline","");
                        
                        String wxAppId = rootJson.optString("wxAppId","");
                        String wxAppSecret = rootJson.optString("wxAppSecret","");
                        
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
                        SharedPreferences.Editor editor = preferences.edit();
                        // ACCESS_TOKEN and USER_ID are the keys the list screens read for their
                        // request parameters.
                        editor.putString("ACCESS_TOKEN", accessToken);
                        editor.putString("USER_ID", userId);
                        editor.putString("ACCOUNT", account);
                        editor.putString("authStatus", authStatus);
                        editor.putString("storeStatus", storeStatus);
                        
                        editor.putString("hotline", hotline);
                        
                        editor.putString("VERSION_UPDATE_URL", anroidUrl);
                        editor.putString("VERSION_APP", androidVer);
                        editor.putString("VERSION_UPDATE_MSG", updateMsg);
                        
                        editor.putString("WX_APP_ID", wxAppId);
                        editor.putString("WX_APP_SECRET", wxAppSecret);
                        
                        // Saves the typed text, which onCreate shows again next time.
                        editor.putString("LAST_LOGIN_ACCOUNT", nameEt.getText().toString());
                        // commit returns after the write finishes, so the keys are stored before
                        // the success message is sent.
                        editor.commit();

                        
                        JPushInterface.setAlias(getApplicationContext(), account, null);
               
                        // Sent last, so the preferences and the alias are in place before handler
                        // moves to HomeActivity.
                        handler.sendEmptyMessage(HANDLER_LOGIN_SUCCESS);
                    }
                } catch (Exception e) {
                    // Any exception, parsing included, is reported as a network error; no login
                    // message follows, so handler does not navigate.
                    baseHandler.sendEmptyMessage(HANDLER_RESPONSE_NET_ERROR);
                }
            }
        }.start();

    }

    /**
     * 注册
     */
    public void toRegist(View view) {
        // Registration opens ProtocolActivity; unlike toForgetPwd, no double-click check is made
        // here.
        Intent intent = new Intent(this, ProtocolActivity.class);
        startActivity(intent);
    }

}
