// Stand-in for the UnionPay NFC tag SDK's com.unionpay.tag.tagpay.TagUtils (not served by any registry).
// readTag answers "ID:" + the tag id in hex + "|" + the NDEF text on the tag, so characters 3..16 are
// a 7-byte tag id; a tag out of reach answers "" (nothing found). lockTag makes the tag read-only.
package com.unionpay.tag.tagpay;

import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.Ndef;

/**
 * 读取/锁定标签
 */
public class TagUtils {

    /**
     * 读取标签号与标签内容; 读不到标签返回空串
     */
    public static String readTag(Tag tag) {
        if (tag == null) {
            return "";
        }
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                return "";
            }
            String content = "";
            ndef.connect();
            try {
                NdefMessage message = ndef.getNdefMessage();
                if (message != null && message.getRecords().length > 0) {
                    NdefRecord record = message.getRecords()[0];
                    content = record.toUri() != null ? record.toUri().toString()
                            : new String(record.getPayload(), "UTF-8");
                }
            } finally {
                ndef.close();
            }
            return "ID:" + toHex(tag.getId()) + "|" + content;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 锁定标签(设为只读), 返回 "0000" 表示已锁定, 否则为失败码
     */
    public static String lockTag(Tag tag) {
        if (tag == null) {
            return TagpayImpl.CODE_NO_TAG;
        }
        try {
            Ndef ndef = Ndef.get(tag);
            if (ndef == null) {
                return TagpayImpl.CODE_NO_TAG;
            }
            ndef.connect();
            try {
                if (!ndef.canMakeReadOnly()) {
                    return TagpayImpl.CODE_READ_ONLY;
                }
                return ndef.makeReadOnly() ? TagpayImpl.CODE_SUCCESS : TagpayImpl.CODE_IO_ERROR;
            } finally {
                ndef.close();
            }
        } catch (Exception e) {
            return TagpayImpl.CODE_IO_ERROR;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }
}
