/*
 * Plain data holder whose public fields are set once by the constructor and stay mutable
 * afterwards.
 */
package com.lorriria.nt.ability.plugin.amap.bean;

/**
 * A location fix with its address.
 */
public class LocationBean {
    public String address;
    public double longitude;
    public double latitude;
    public String country;
    public String province;
    public String city;
    public String district;

    /**
     * Arguments run address, longitude, latitude, then the administrative levels from country down
     * to district.
     */
    public LocationBean(String address, double longitude, double latitude, String country, String province, String city, String district) {
        this.address = address;
        this.longitude = longitude;
        this.latitude = latitude;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
