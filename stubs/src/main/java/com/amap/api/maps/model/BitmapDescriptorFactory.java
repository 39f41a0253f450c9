package com.amap.api.maps.model;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): makes marker icons.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0f);
    }

    /**
     * The default pin in the given hue (0-360, e.g. 120 green, 210 azure).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, ((hue % 360f) + 360f) % 360f);
    }
}
