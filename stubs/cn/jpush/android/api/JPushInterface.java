// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (push SDK not served by any registry).
// There is no push cloud here: the alias is only kept on the device, nothing is sent anywhere.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 推送接口: 以设备本地保存别名代替向推送服务器注册
 */
public class JPushInterface {

    private static final String PREFS_NAME = "jpush_stand_in";
    private static final String KEY_ALIAS = "alias";

    /** 别名已保存 */
    private static final int RESULT_OK = 0;

    /**
     * 设置别名(为空则清除), 完成后若有回调则通知
     */
    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (alias == null || alias.length() == 0) {
            editor.remove(KEY_ALIAS);
        } else {
            editor.putString(KEY_ALIAS, alias);
        }
        editor.commit();
        if (callback != null) {
            callback.gotResult(RESULT_OK, alias, null);
        }
    }
}
