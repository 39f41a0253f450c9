package com.amap.api.maps;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the map's controls and
 * gestures. Nothing is drawn or touched, so the switches are only kept.
 */
public class UiSettings {
    private boolean myLocationButtonEnabled;
    private boolean scaleControlsEnabled;
    private boolean rotateGesturesEnabled = true;
    private boolean tiltGesturesEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControlsEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGesturesEnabled = enabled;
    }

    @Override
    public String toString() {
        return "myLocationButton=" + myLocationButtonEnabled + " scaleControls=" + scaleControlsEnabled
                + " rotate=" + rotateGesturesEnabled + " tilt=" + tiltGesturesEnabled;
    }
}
