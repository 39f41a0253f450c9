package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): a line added to a map,
 * kept as an object (nothing is drawn).
 */
public class Polyline {
    private final String id;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /**
     * Made by AMap.addPolyline from a snapshot of the options.
     */
    public Polyline(PolylineOptions options, String id) {
        this.id = id;
        this.points = Collections.unmodifiableList(new ArrayList<LatLng>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
