package com.pelbelor.o2opay.common.utils;

import android.content.Context;
import android.location.LocationManager;

public class GpsUtils {

	/**
	 * 判断定位服务是否开启(GPS或网络定位任一开启即可)
	 */
	public static boolean isOPen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network;
	}
}
