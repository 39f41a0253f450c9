package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the AMap SDK (a device, a renderer and AMap's servers): the POI search service,
 * answered from {@link PlaceTable}.
 * <ul>
 * <li>Category: '|'-separated types; a place matches when one of them equals one part of its type
 * (e.g. "公司" matches "公司企业;公司"). Empty: any type.</li>
 * <li>Keyword: a place matches when its name or a part of its type contains it. Empty: any.</li>
 * <li>With a bound: places within the radius, nearest first, each with its distance. Without:
 * places whose city code or city name is the query's city (any, when the city is empty), in table
 * order.</li>
 * <li>Pages are counted from 1, as AMap counts them (0 and below count as 1): page n holds
 * results (n-1)*pageSize .. n*pageSize-1; a page past the end is empty.</li>
 * </ul>
 * The result reaches the listener on the main thread with code 1000, after searchPOIAsyn returns.
 */
public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;

    private final Handler handler;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.handler = new Handler(context.getMainLooper());
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search(query, bound);
        final OnPoiSearchListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    static PoiResult search(Query query, final SearchBound bound) {
        List<PlaceTable.Place> matches = new ArrayList<PlaceTable.Place>();
        final List<Integer> distances = new ArrayList<Integer>();
        for (PlaceTable.Place place : PlaceTable.all()) {
            if (!matchesCategory(place, query.category) || !matchesKeyword(place, query.keyword)) {
                continue;
            }
            if (bound != null) {
                double d = PlaceTable.distance(bound.center.getLatitude(), bound.center.getLongitude(),
                        place.latitude, place.longitude);
                if (d > bound.radius) {
                    continue;
                }
            } else if (!isEmpty(query.city) && !query.city.equals(place.cityCode) && !query.city.equals(place.city)) {
                continue;
            }
            matches.add(place);
        }
        if (bound != null) {
            Collections.sort(matches, new Comparator<PlaceTable.Place>() {
                @Override
                public int compare(PlaceTable.Place a, PlaceTable.Place b) {
                    return Double.compare(distanceTo(bound, a), distanceTo(bound, b));
                }
            });
        }
        int size = query.pageSize;
        int pageCount = (matches.size() + size - 1) / size;
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (int i = (query.pageNum - 1) * size; i < matches.size() && i < query.pageNum * size; i++) {
            PlaceTable.Place place = matches.get(i);
            PoiItem item = new PoiItem(place.id, new LatLonPoint(place.latitude, place.longitude), place.name, place.snippet);
            item.setCityName(place.city);
            if (bound != null) {
                item.setDistance((int) Math.round(distanceTo(bound, place)));
            }
            page.add(item);
        }
        return new PoiResult(page, pageCount);
    }

    private static double distanceTo(SearchBound bound, PlaceTable.Place place) {
        return PlaceTable.distance(bound.center.getLatitude(), bound.center.getLongitude(), place.latitude, place.longitude);
    }

    private static boolean matchesCategory(PlaceTable.Place place, String category) {
        if (isEmpty(category)) {
            return true;
        }
        String[] typeParts = place.type.split(";");
        for (String wanted : category.split("\\|")) {
            for (String part : typeParts) {
                if (part.trim().equals(wanted.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchesKeyword(PlaceTable.Place place, String keyword) {
        if (isEmpty(keyword)) {
            return true;
        }
        return place.name.contains(keyword) || place.type.contains(keyword);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * What to search for: a keyword, a category and a city (code or name), one page at a time.
     */
    public static class Query {
        final String keyword;
        final String category;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        /**
         * Results per page, 1 to 30; 0 or less means the default of 20.
         */
        public void setPageSize(int pageSize) {
            this.pageSize = pageSize <= 0 ? 20 : Math.min(pageSize, 30);
        }

        /**
         * The page to fetch, counted from 1; below 1 counts as 1.
         */
        public void setPageNum(int pageNum) {
            this.pageNum = Math.max(pageNum, 1);
        }
    }

    /**
     * A circle around a point, in metres.
     */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }
}
