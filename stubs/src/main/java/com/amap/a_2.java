package com.amap;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the POI overlay (AMap's
 * PoiOverlay) under the short name the code calls it by. a() puts one marker per place on the
 * map, titled with the place's name and with its address as snippet; b() takes the markers this
 * overlay put there off again.
 */
public class a_2 {
    private final AMap map;
    private final List<PoiItem> pois;
    private final List<Marker> markers = new ArrayList<Marker>();

    public a_2(AMap map, List<PoiItem> pois) {
        this.map = map;
        this.pois = pois;
    }

    /**
     * addToMap.
     */
    public void a() {
        for (PoiItem poi : pois) {
            markers.add(map.addMarker(new MarkerOptions()
                    .position(new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude()))
                    .title(poi.getTitle())
                    .snippet(poi.getSnippet())
                    .icon(BitmapDescriptorFactory.defaultMarker(0f))));
        }
    }

    /**
     * removeFromMap.
     */
    public void b() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
    }
}
