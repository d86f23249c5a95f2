// Stand-in for the UnionPay NFC tag SDK's com.unionpay.tag.tagpay.ITagpayCallback (not served by any registry).
package com.unionpay.tag.tagpay;

import android.os.Bundle;

/**
 * 写标签结果: ReturnCode ("0000" 为成功) 与 ReturnExtraMsg
 */
public interface ITagpayCallback {

    void onResult(Bundle bundle);
}
