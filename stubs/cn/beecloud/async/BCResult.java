// Stand-in for the BeeCloud payment SDK's cn.beecloud.async.BCResult (not served by any registry).
package cn.beecloud.async;

/**
 * 请求结果
 */
public interface BCResult {
}
