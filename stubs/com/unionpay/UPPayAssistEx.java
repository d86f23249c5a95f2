// Stand-in for the UnionPay payment control's com.unionpay.UPPayAssistEx (not served by any registry).
// Payment stand-in: the control is not shipped, so there is nothing to install.
package com.unionpay;

import android.content.Context;
import android.widget.Toast;

/**
 * 银联支付控件辅助类
 */
public class UPPayAssistEx {

    /**
     * 安装银联支付控件; 没有可安装的控件, 返回 false
     */
    public static boolean installUPPayPlugin(Context context) {
        Toast.makeText(context, "银联支付控件不可用", Toast.LENGTH_SHORT).show();
        return false;
    }
}
