package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): one page of a POI search
 * and the number of pages the whole result has. Never null, also for a failed search.
 */
public class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    PoiResult(ArrayList<PoiItem> pois, int pageCount) {
        this.pois = pois;
        this.pageCount = pageCount;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    public int getPageCount() {
        return pageCount;
    }
}
