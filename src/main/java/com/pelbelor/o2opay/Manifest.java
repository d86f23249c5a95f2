/*
 * Exposes the app's custom push-message permission name as a compile-time constant.
 */
package com.pelbelor.o2opay;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.pelbelor.o2opay.permission.JPUSH_MESSAGE";
    }
}
