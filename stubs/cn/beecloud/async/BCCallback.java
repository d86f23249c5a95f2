// Stand-in for the BeeCloud payment SDK's cn.beecloud.async.BCCallback (not served by any registry).
package cn.beecloud.async;

/**
 * 请求结果回调
 */
public interface BCCallback {

    void done(BCResult result);
}
