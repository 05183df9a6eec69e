/*
 * Plain data holder for one search hit, with public fields set by the constructor.
 */
package com.lorriria.nt.ability.plugin.amap.bean;

/**
 * One place found by a search.
 */
public class SearchBean {
    public String title;
    public double longitude;
    public double latitude;
    public String province;
    public String city;
    public String adName;
    public String snippet;

    /**
     * Longitude precedes latitude in the parameter list, and adName sits between city and snippet.
     */
    public SearchBean(String title, double longitude, double latitude, String province, String city, String adName, String snippet) {
        this.title = title;
        this.longitude = longitude;
        this.latitude = latitude;
        this.province = province;
        this.city = city;
        this.adName = adName;
        this.snippet = snippet;
    }
}
