/*
 * Reads a string or int from a JSONObject with a fallback. The isNull check makes a missing key or
 * an explicit JSON null return the default instead of a converted value.
 */
package com.pelbelor.o2opay.common.utils;

import org.json.JSONObject;

public class JSONObjectUtils {

    /**
     * 获取字符串, 如果不存在或为null则返回默认值
     */
    public static String optString(JSONObject obj, String key, String defValue) {
        if (!obj.isNull(key)) {
            return obj.optString(key, defValue);
        } else {
            return defValue;
        }
    }

    /**
     *
     * 获取整数
     */
    public static int optInt(JSONObject obj, String key, int defValue) {
        if (!obj.isNull(key)) {
            return obj.optInt(key, defValue);
        } else {
            return defValue;
        }
    }
}
