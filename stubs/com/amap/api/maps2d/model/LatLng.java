// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d.model), not served by the registry: a point
// in degrees.
package com.amap.api.maps2d.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
