// Stand-in for the Umeng social share SDK's com.umeng.socialize.PlatformConfig (not served by any registry).
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

/**
 * 各分享平台的 appId / appKey
 */
public class PlatformConfig {

    private static final HashMap<SHARE_MEDIA, String> appIds = new HashMap<SHARE_MEDIA, String>();

    public static void setWeixin(String appId, String appSecret) {
        appIds.put(SHARE_MEDIA.WEIXIN, appId);
        appIds.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret) {
        appIds.put(SHARE_MEDIA.SINA, appKey);
    }

    public static void setQQZone(String appId, String appKey) {
        appIds.put(SHARE_MEDIA.QQ, appId);
    }

    /** 该平台是否已配置 appId */
    static boolean isConfigured(SHARE_MEDIA media) {
        String id = appIds.get(media);
        return id != null && id.length() > 0;
    }
}
