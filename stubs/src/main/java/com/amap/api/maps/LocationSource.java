package com.amap.api.maps;

import android.location.Location;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): where the map's
 * my-location layer gets its position. The map activates the source when my-location is switched
 * on and deactivates it when it is switched off.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    /**
     * The source reports positions for the my-location layer through this.
     */
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
