package com.amap.api.maps.model;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): where the map looks, the
 * centre and the zoom level. Nothing is drawn; the position is only kept.
 */
public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
