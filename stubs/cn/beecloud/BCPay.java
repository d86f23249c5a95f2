// Stand-in for the BeeCloud payment SDK's cn.beecloud.BCPay (not served by any registry).
// Payment stand-in: there is no payment channel behind it, so a request always ends unpaid:
// FAIL with FAIL_INVALID_PARAMS for an incomplete request, else FAIL_PLUGIN_NOT_INSTALLED
// (the UnionPay payment control is not on the device).
package cn.beecloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.beecloud.async.BCCallback;
import cn.beecloud.entity.BCPayResult;
import cn.beecloud.entity.BCReqParams;

/**
 * 发起支付
 */
public class BCPay {

    private static BCPay instance;

    private final Context context;

    private BCPay(Context context) {
        this.context = context;
    }

    public static synchronized BCPay getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new BCPay(context);
        }
        return instance;
    }

    /**
     * 支付参数
     */
    public static class PayParams {
        public BCReqParams.BCChannelTypes channelType;
        public String billTitle;
        /** 金额, 单位: 分 */
        public Integer billTotalFee;
        public String billNum;
    }

    /**
     * 异步发起支付, 结果在主线程回调
     */
    public void reqPaymentAsync(PayParams params, final BCCallback callback) {
        final BCPayResult result;
        if (!BeeCloud.isRegistered() || params == null || params.channelType == null
                || isEmpty(params.billTitle) || isEmpty(params.billNum)
                || params.billTotalFee == null || params.billTotalFee <= 0) {
            result = new BCPayResult(BCPayResult.RESULT_FAIL, BCPayResult.FAIL_INVALID_PARAMS);
        } else {
            result = new BCPayResult(BCPayResult.RESULT_FAIL, BCPayResult.FAIL_PLUGIN_NOT_INSTALLED);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
