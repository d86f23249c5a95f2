// Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener (the SDK needs a vendor key and reports nothing off-device).
package com.amap.api.location;

/**
 * 定位结果回调
 */
public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
