package com.amap.api.location;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): receives each fix, or
 * each failed attempt, on the main thread.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
