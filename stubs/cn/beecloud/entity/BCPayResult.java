// Stand-in for the BeeCloud payment SDK's cn.beecloud.entity.BCPayResult (not served by any registry).
package cn.beecloud.entity;

import cn.beecloud.async.BCResult;

/**
 * 支付结果: result 为 SUCCESS / CANCEL / FAIL, 失败时 errMsg 说明原因
 */
public class BCPayResult implements BCResult {

    public static final String RESULT_FAIL = "FAIL";
    public static final String FAIL_INVALID_PARAMS = "FAIL_INVALID_PARAMS";
    public static final String FAIL_PLUGIN_NOT_INSTALLED = "FAIL_PLUGIN_NOT_INSTALLED";

    private final String result;
    private final String errMsg;

    public BCPayResult(String result, String errMsg) {
        this.result = result;
        this.errMsg = errMsg;
    }

    public String getResult() {
        return result;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
