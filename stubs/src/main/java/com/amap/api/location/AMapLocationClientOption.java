package com.amap.api.location;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): how a client locates.
 * The stand-in device has one position whatever the mode, so only onceLocation, interval and
 * needAddress change what the client delivers; mode, Wi-Fi scan and GPS-first are kept as set.
 * Defaults are AMap's: continuous, every 2 s, with address.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    /**
     * AMap does not locate more often than once a second.
     */
    private static final long MIN_INTERVAL = 1000;

    private AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    private boolean needAddress = true;
    private boolean onceLocation = false;
    private boolean wifiActiveScan = true;
    private boolean gpsFirst = false;
    private long interval = 2000;

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
        return this;
    }

    /**
     * Milliseconds between two fixes of a continuous client; below one second counts as one second.
     */
    public AMapLocationClientOption setInterval(long interval) {
        this.interval = Math.max(interval, MIN_INTERVAL);
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
