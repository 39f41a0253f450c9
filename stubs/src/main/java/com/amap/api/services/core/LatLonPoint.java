package com.amap.api.services.core;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): a point as the search
 * service takes and gives it, in degrees.
 */
public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
