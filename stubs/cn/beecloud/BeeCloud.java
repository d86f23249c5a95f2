// Stand-in for the BeeCloud payment SDK's cn.beecloud.BeeCloud (not served by any registry).
// Payment stand-in: it never takes a payment, every request answers unpaid.
package cn.beecloud;

/**
 * 应用在 BeeCloud 的身份(appId / appSecret)
 */
public class BeeCloud {

    private static String appId;
    private static String appSecret;

    public static void setAppIdAndSecret(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    static boolean isRegistered() {
        return appId != null && appId.length() > 0 && appSecret != null && appSecret.length() > 0;
    }
}
