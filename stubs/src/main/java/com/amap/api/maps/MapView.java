package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the map view. It is a
 * plain View that draws nothing; its AMap keeps markers, lines and the camera as objects. The
 * camera survives a restart through onSaveInstanceState and onCreate.
 */
public class MapView extends View {
    private static final String KEY_LATITUDE = "amap.camera.latitude";
    private static final String KEY_LONGITUDE = "amap.camera.longitude";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private AMap map;
    /**
     * Between onResume and onPause; with no rendering there is nothing else to start or stop.
     */
    private boolean resumed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    MapView(Context context, AMap map) {
        super(context);
        this.map = map;
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap();
        }
        return map;
    }

    /**
     * Restores the camera that onSaveInstanceState kept, if any.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            AMap amap = getMap();
            amap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                    savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE))));
            amap.moveCamera(CameraUpdateFactory.zoomTo(savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /** Drops the map and what it keeps. */
    public void onDestroy() {
        resumed = false;
        map = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition position = getMap().getCameraPosition();
        outState.putDouble(KEY_LATITUDE, position.target.latitude);
        outState.putDouble(KEY_LONGITUDE, position.target.longitude);
        outState.putFloat(KEY_ZOOM, position.zoom);
    }

    @Override
    public String toString() {
        return "MapView " + (resumed ? "resumed" : "paused") + ", " + getMap();
    }
}
