// Stand-in for the AMap search SDK (com.amap.api.services.core), not served by the registry: one
// place, as a test provides it (PoiSearch.setTestPois).
package com.amap.api.services.core;

/**
 * A place record that a test builds and PoiSearch returns; each getter returns its constructor
 * argument.
 */
public class PoiItem {
    private final String title;
    private final LatLonPoint latLonPoint;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String snippet;

    public PoiItem(String title, LatLonPoint latLonPoint, String provinceName, String cityName, String adName, String snippet) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getSnippet() {
        return snippet;
    }
}
