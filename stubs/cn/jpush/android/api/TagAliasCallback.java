// Stand-in for the JPush SDK's cn.jpush.android.api.TagAliasCallback (push SDK not served by any registry).
package cn.jpush.android.api;

import java.util.Set;

/**
 * 设置别名/标签的结果回调
 */
public interface TagAliasCallback {

    void gotResult(int responseCode, String alias, Set<String> tags);
}
