package com.amap.api.maps.model;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): a marker icon, kept as
 * what it was made from, a drawable resource or the hue of the default pin, since nothing is
 * drawn.
 */
public class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "resource 0x" + Integer.toHexString(resourceId) : "default marker, hue " + hue;
    }
}
