/*
 * Converts between pixels and dip using the screen density, which is read once from the first
 * context given to getInstance and cached in a static field. It also reports an activity's display
 * size. Adding 0.5 before the int cast rounds positive results to the nearest whole number: at
 * density 2.0, px2dip(25) is 13 and dip2px(10) is 20.
 */
package com.pelbelor.o2opay.common.utils;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

public class UnitUtils {
	
	private static float scale = -1;
	
	private static WindowManager wm = null;
	
	public static UnitUtils getInstance(Context context) {
		if (scale == -1) {
			scale = context.getResources().getDisplayMetrics().density;
		}
		
		return new UnitUtils();
	}
	
	public int px2dip(int px) {
		return (int)(px / scale + 0.5f);
	}
	
	public int dip2px(int dip) {
		return (int)(dip * scale + 0.5f);
	}

	
	 @SuppressWarnings("deprecation")
	public static int getDisplayWidth(Activity context){
	        return context.getWindowManager().getDefaultDisplay().getWidth();
	    }
	    @SuppressWarnings("deprecation")
	    public static int getDisplayHeight(Activity context){
	        return context.getWindowManager().getDefaultDisplay().getHeight();
	    }
}
