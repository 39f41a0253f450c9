package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): makes camera changes.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Keeps the centre and sets the zoom level.
     */
    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom);
    }

    /**
     * Keeps the zoom level and moves the centre.
     */
    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, null);
    }
}
