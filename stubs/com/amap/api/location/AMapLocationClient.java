// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationClient (the SDK needs a vendor key
// and reports nothing off-device). Positions come from the platform LocationManager: the last known fix
// (when the cache is enabled) and then updates at the set interval, delivered on the main thread.
// Without location permission or an enabled provider the listener gets an error code instead.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位客户端
 */
public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started = false;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The platform fix is passed on as it is, so its coordinates are not converted to the
            // GCJ-02 system that AMap reports in mainland China.
            deliver(new AMapLocation(location));
            if (option.isOnceLocation()) {
                stopLocation();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) {
            stopLocation();
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
            return;
        }
        List<String> providers = providers();
        if (locationManager == null || providers.isEmpty()) {
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES));
            return;
        }
        try {
            if (option.isLocationCacheEnable()) {
                for (String provider : providers) {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null) {
                        deliver(new AMapLocation(last));
                        if (option.isOnceLocation()) {
                            return;
                        }
                        break;
                    }
                }
            }
            // Every enabled provider is registered with a minimum distance of 0, so each
            // provider's fixes reach the listener separately and may come more or less often than
            // the interval. AMap instead hands the listener one merged result per interval.
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, option.getInterval(), 0f,
                        platformListener, Looper.getMainLooper());
            }
            started = true;
        } catch (SecurityException e) {
            deliver(new AMapLocation(LocationManager.GPS_PROVIDER, AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION));
        }
    }

    public void stopLocation() {
        if (started && locationManager != null) {
            locationManager.removeUpdates(platformListener);
        }
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    /**
     * 按定位模式选出已开启的定位来源, GPS 优先时 GPS 在前
     */
    private List<String> providers() {
        List<String> wanted = new ArrayList<String>();
        AMapLocationClientOption.AMapLocationMode mode = option.getLocationMode();
        boolean gps = mode != AMapLocationClientOption.AMapLocationMode.Battery_Saving;
        boolean network = mode != AMapLocationClientOption.AMapLocationMode.Device_Sensors;
        if (gps && option.isGpsFirst()) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        if (network) {
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        if (gps && !option.isGpsFirst()) {
            wanted.add(LocationManager.GPS_PROVIDER);
        }
        List<String> enabled = new ArrayList<String>();
        if (locationManager == null) {
            return enabled;
        }
        for (String provider : wanted) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    enabled.add(provider);
                }
            } catch (IllegalArgumentException e) {
                // 设备没有该定位来源
            }
        }
        return enabled;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
