// Stand-in for the AMap search SDK (com.amap.api.services.poisearch), not served by the registry.
// There is no search service here: a search answers code 1000 with the places a test has provided
// (setTestPois) whose title contains the keywords (all of them for empty keywords), one page of
// them as the query asks (pages start at 1); with no place provided it answers 1804 (no network).
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private static List<PoiItem> testPois;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /** Test hook: the places a search can find (null: the service is not reachable). */
    public static void setTestPois(List<PoiItem> pois) {
        testPois = pois;
    }

    public PoiSearch(Context context, Query query) throws AMapException {
        if (query == null) {
            throw new AMapException("query is null");
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        if (listener == null) return;
        if (testPois == null) {
            listener.onPoiSearched(null, 1804);
            return;
        }
        ArrayList<PoiItem> found = new ArrayList<>();
        for (PoiItem item : testPois) {
            if (query.keywords == null || query.keywords.isEmpty()
                    || (item.getTitle() != null && item.getTitle().contains(query.keywords))) {
                found.add(item);
            }
        }
        int size = query.pageSize > 0 ? query.pageSize : 20;
        int from = Math.max(0, (Math.max(query.pageNum, 1) - 1) * size);
        ArrayList<PoiItem> page = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + size; i++) {
            page.add(found.get(i));
        }
        listener.onPoiSearched(new PoiResult(query, page, new ArrayList<SuggestionCity>()), 1000);
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        final String keywords;
        final String category;
        final String city;
        int pageSize;
        int pageNum;

        public Query(String keywords, String category, String city) {
            this.keywords = keywords;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        public final LatLonPoint center;
        public final int radiusInMeters;
        public final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }
}
