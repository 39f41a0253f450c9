package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): one change of the camera,
 * a new centre or a new zoom level.
 */
public final class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
