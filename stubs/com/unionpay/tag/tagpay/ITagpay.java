// Stand-in for the UnionPay NFC tag SDK's com.unionpay.tag.tagpay.ITagpay (not served by any registry).
package com.unionpay.tag.tagpay;

import android.nfc.Tag;
import android.os.Bundle;

/**
 * 银联碰一碰标签操作
 */
public interface ITagpay {

    void writeNfcData(Tag tag, String data, ITagpayCallback callback, Bundle parameter);
}
