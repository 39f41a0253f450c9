package com.amap.api.maps.model;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): a point on the map, in
 * degrees.
 */
public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
