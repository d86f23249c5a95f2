/*
 * Null-tolerant string helpers for the app: tests for blank, empty and digit-only text; parsing
 * with a fallback value; and format checks for money, phone numbers and passwords. toInt builds on
 * isBlank and isNumeric, and the length and password checks also start from isBlank. Null input
 * gives a result instead of an exception everywhere except replace and formatWithSplit.
 */
package com.pelbelor.o2opay.common.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 操作字符串的辅助类
 */
public class StringUtils {


    /**
     * 空白字符
     */
    public static boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        // Character.isWhitespace is used, so a no-break space counts as content and makes the
        // string non-blank.
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 非空白字符
     */
    public static boolean isNotBlank(CharSequence cs) {
        return !isBlank(cs);
    }


    /**
     * 空字符
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * 非空字符
     */
    public static boolean isNotEmpty(CharSequence cs) {
        return !isEmpty(cs);
    }

    /**
     * 数字
     */
    public static boolean isNumeric(CharSequence cs) {
        if (cs == null || cs.length() == 0) {
            return false;
        }
        int sz = cs.length();
        // Character.isDigit accepts digits from any script, not only 0-9; signs and decimal points
        // fail.
        for (int i = 0; i < sz; i++) {
            if (!Character.isDigit(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 替换字符串中第一次出现的oldString
     */
    public static final String replace(String line, String oldString, String newString) {
        int i = 0;
        // Only the first match is replaced, so replace("a-b-c", "-", "+") gives "a+b-c". An empty
        // oldString matches at 0, so newString is put in front.
        if ((i = line.indexOf(oldString, i)) >= 0) {
            char[] line2 = line.toCharArray();
            char[] newString2 = newString.toCharArray();
            int oLength = oldString.length();
            StringBuffer buf = new StringBuffer(line2.length);
            buf.append(line2, 0, i).append(newString2);
            i += oLength;
            buf.append(line2, i, line2.length - i);
            return buf.toString();
        } else {
            return line;
        }
    }

    /**
     * 字符串转换为整型数字
     *
     * @param text         要转换的字符串
     * @param defaultValue 如果转换发生异常返回的值
     * @return 转换成功与否的数值
     */
    public static int toInt(String text, int defaultValue) {
        // One leading minus is stripped only for the digit check, so "-42" passes, while a lone
        // "-" or "+5" returns the default.
        if (text == null || isBlank(text) || !isNumeric(text.startsWith("-") ? text.substring(1) : text)) {
            return defaultValue;
        }
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            // 超出int范围等无法转换的情况
            return defaultValue;
        }
    }

    /**
     * 字符串转换为浮点数字
     *
     * @param text         要转换的字符串
     * @param defaultValue 如果转换发生异常返回的值
     * @return 转换成功与否的数值
     */
    public static double toDouble(String text, double defaultValue) {
        if (text == null || isBlank(text)) {
            return defaultValue;
        }
        try {
            // parseDouble also accepts forms such as "1e3", "NaN" or surrounding spaces, and these
            // return values instead of the default.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * 字符串转换成byte集
     */
    public static byte[] getBytesUtf8(String string) {
        // Returns null for null input or when encoding fails.
        byte[] bytes = null;
        if (string != null) {
            try {
                bytes = string.getBytes("UTF-8");
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }

        return bytes;

    }

    /**
     * 验证字符串长度 中文一个字符两个字节计算
     *
     * @param str    要验证的字符串
     * @param length 充许的长度   一个中文字符 两个字节
     * @return 如果长度>length return false 验证没通过 验证通过返回true
     */
    public static boolean validateLength(String str, int length) {
        boolean bool = true;
        // Blank input, null included, passes. Otherwise the trimmed text is measured in GBK bytes,
        // where a Chinese character takes two, so "ab中" measures 4.
        if (!StringUtils.isBlank(str)) {
            try {
                byte[] byteArray = str.trim().getBytes("GBK");
                if (byteArray.length > length) {
                    bool = false;
                }
            } catch (Exception e) {
                System.out.println(e);
                bool = false;
            }
        }
        return bool;
    }

    /**
     * 格式化金钱,比如说1000,按照format后会变成1,000
     */
    public static String formatWithSplit(String str) {

        StringBuffer result = new StringBuffer();
        // Any text after a second dot is dropped.
        String[] split = str.split("\\.");

        StringBuffer preInteger = new StringBuffer(split[0]);
        int len = preInteger.length();

        // Commas go in from the right every three digits: "1234567" becomes "1234,567" and then
        // "1,234,567".
        while (len > 3) {
            len = len - 3;
            preInteger.insert(len, ',');
        }

        result.append(preInteger);

        if (split.length > 1) {
            StringBuffer behindDouble = new StringBuffer(split[1]);
            len = behindDouble.length();
            // The fraction is grouped from the left: "12345" gets a comma after three digits and
            // becomes "123,45", and "123456" becomes "123,456".
            if (len % 3 == 0) {
                len = len - 3;
            } else {
                int result2 = len % 3;//余几
                len = len - result2;
            }

            while (len > 0) {
                behindDouble.insert(len, ',');
                len = len - 3;
            }

            result.append(".").append(behindDouble);
        }

        return result.toString();
    }

    /**
     * 手机号码校验: 以1开头的11位数字
     */
    public static boolean isMobile(String mobiles) {
        if (StringUtils.isBlank(mobiles)) {
            return false;
        }
        // matches needs the whole string to fit, so exactly 11 digits starting with 1 are
        // required; \d here covers only ASCII 0-9.
        Pattern p = Pattern.compile("1\\d{10}");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * 判断 密码是否在[6,16]之间  密码不能输入空格
     *
     * @param pwd 要验证的密码
     * @return true：验证通过
     */
    public static boolean isCorrectPwd(String pwd) {
        boolean bool = false;
        if (!isBlank(pwd)) {
            int len = pwd.length();
            // Length counts UTF-16 units. Only the plain space is rejected, so tabs pass.
            if (len >= 6 && len <= 16 && pwd.indexOf(" ") == -1) {
                bool = true;
            }
        }
        return bool;
    }

}
