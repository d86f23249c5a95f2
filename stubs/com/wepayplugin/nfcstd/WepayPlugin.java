// Stand-in for the Wepay NFC card-payment plugin's com.wepayplugin.nfcstd.WepayPlugin (not served by any registry).
// Payment stand-in: it opens its own screen (WepayPayActivity) which can never complete a card
// payment, so the caller only ever gets back "cancelled" (24) or "error" (26), never success.
package com.wepayplugin.nfcstd;

import android.app.Activity;
import android.content.Intent;

/**
 * NFC 刷卡收款插件入口, 结果经 onActivityResult(reqCod / cardNoCod) 返回
 */
public class WepayPlugin {

    /** 支付 / 余额查询请求码 */
    public static final int reqCod = 7001;
    /** 读取卡号请求码 */
    public static final int cardNoCod = 7002;

    private static WepayPlugin instance;

    public static synchronized WepayPlugin getInstance() {
        if (instance == null) {
            instance = new WepayPlugin();
        }
        return instance;
    }

    /**
     * 发起支付(isPay 为 true)或余额查询(false); json 为服务端下发的订单参数
     */
    public void genWepayPayRequestJar(Activity activity, String json, boolean isPay) {
        Intent intent = new Intent(activity, WepayPayActivity.class);
        intent.putExtra(WepayPayActivity.EXTRA_JSON, json);
        intent.putExtra(WepayPayActivity.EXTRA_IS_PAY, isPay);
        activity.startActivityForResult(intent, reqCod);
    }
}
