// Stand-in for the UnionPay NFC tag SDK's com.unionpay.tag.tagpay.TagpayImpl (not served by any registry).
// Writes the data as one NDEF URI record through the framework's NFC classes; when the tag is not in
// reach (or cannot take NDEF) the callback gets a failure code, never "0000".
package com.unionpay.tag.tagpay;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Bundle;

/**
 * 把收款码信息写入标签, 结果同步回调
 */
public class TagpayImpl implements ITagpay {

    static final String CODE_SUCCESS = "0000";
    static final String CODE_NO_TAG = "1001";
    static final String CODE_READ_ONLY = "1002";
    static final String CODE_NO_DATA = "1003";
    static final String CODE_IO_ERROR = "1004";

    @Override
    public void writeNfcData(Tag tag, String data, ITagpayCallback callback, Bundle parameter) {
        Bundle bundle = new Bundle();
        if (data == null || data.length() == 0) {
            result(bundle, CODE_NO_DATA, "无写入数据");
        } else if (tag == null) {
            result(bundle, CODE_NO_TAG, "未检测到标签");
        } else {
            write(tag, data, bundle);
        }
        if (callback != null) {
            callback.onResult(bundle);
        }
    }

    private void write(Tag tag, String data, Bundle bundle) {
        NdefMessage message = new NdefMessage(NdefRecord.createUri(data));
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef != null) {
                ndef.connect();
                try {
                    if (!ndef.isWritable()) {
                        result(bundle, CODE_READ_ONLY, "标签已锁定, 不可写入");
                        return;
                    }
                    ndef.writeNdefMessage(message);
                } finally {
                    ndef.close();
                }
                result(bundle, CODE_SUCCESS, "");
                return;
            }
            NdefFormatable formatable = NdefFormatable.get(tag);
            if (formatable != null) {
                formatable.connect();
                try {
                    formatable.format(message);
                } finally {
                    formatable.close();
                }
                result(bundle, CODE_SUCCESS, "");
                return;
            }
            result(bundle, CODE_NO_TAG, "标签不支持写入");
        } catch (Exception e) {
            // 标签已离开或无法连接
            result(bundle, CODE_IO_ERROR, "未检测到标签");
        }
    }

    private static void result(Bundle bundle, String code, String msg) {
        bundle.putString("ReturnCode", code);
        bundle.putString("ReturnExtraMsg", msg);
    }
}
