/*
 * Checks that a password is 6 to 20 UTF-16 units long. Null and empty fail, but unlike
 * StringUtils.isCorrectPwd, spaces and whitespace-only passwords pass.
 */
package com.pelbelor.o2opay.common.utils;

/**
 * 用户的公共工具类
 */
public class UserUtils {

    /**
     * 判断 密码是否在[6,20]之间
     *
     * @param pwd 要验证的密码
     * @return true：是否为验证通过
     */
    public static boolean isCorrectPwd(String pwd) {
        boolean bool = false;
        if (pwd != null && !"".equals(pwd)) {
            int len = pwd.length();
            if (len >= 6 && len <= 20) {
                bool = true;
            }
        }
        return bool;
    }

}
