package com.pelbelor.o2opay.common.utils;

import android.os.SystemClock;

public final class CommonUtils {

	/** 两次点击的最小间隔(毫秒) */
	private static final long CLICK_INTERVAL = 1500;

	private static long lastClickTime = -CLICK_INTERVAL;

	/** 上一次被接受的点击的调用栈(不含本方法) */
	private static StackTraceElement[] lastClickStack = null;

	private CommonUtils() {
	}

	/**
	 * 是否为快速重复点击(在主线程调用)。
	 * 同一次点击处理中的嵌套调用(例如点击方法里再调用一个同样做了判断的方法)不算重复点击,
	 * 判断依据是: 本次调用是从上一次被接受的调用者内部发起的(调用栈以其为底)。
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		StackTraceElement[] stack = callerStack();
		if (time - lastClickTime < CLICK_INTERVAL) {
			return !isNestedCall(stack);
		}
		lastClickTime = time;
		lastClickStack = stack;
		return false;
	}

	private static StackTraceElement[] callerStack() {
		StackTraceElement[] trace = new Throwable().getStackTrace();
		// 去掉 callerStack 与 isFastDoubleClick 两层
		StackTraceElement[] stack = new StackTraceElement[Math.max(trace.length - 2, 0)];
		System.arraycopy(trace, trace.length - stack.length, stack, 0, stack.length);
		return stack;
	}

	/**
	 * 上一次调用的调用者仍在执行(它的所有上层栈帧都还在当前栈中, 且它本身是当前栈更深处的一帧)
	 */
	private static boolean isNestedCall(StackTraceElement[] stack) {
		StackTraceElement[] last = lastClickStack;
		if (last == null || last.length == 0 || stack.length <= last.length) {
			return false;
		}
		int offset = stack.length - last.length;
		for (int i = 1; i < last.length; i++) {
			if (!last[i].equals(stack[offset + i])) {
				return false;
			}
		}
		StackTraceElement caller = stack[offset];
		return last[0].getClassName().equals(caller.getClassName())
				&& last[0].getMethodName().equals(caller.getMethodName());
	}
}
