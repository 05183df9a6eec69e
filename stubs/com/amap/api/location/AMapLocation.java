// Stand-in for the AMap location SDK (com.amap.api.location), not served by the registry: one fix,
// or an error code (0: success) and its text.
package com.amap.api.location;

/**
 * One location result: the fix constructor sets error code 0 and "success", while the error
 * constructor leaves latitude and longitude at 0 and the address fields null.
 */
public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private double latitude;
    private double longitude;
    private String address;
    private String country;
    private String province;
    private String city;
    private String district;

    /** A successful fix. */
    public AMapLocation(double latitude, double longitude, String address, String country, String province, String city, String district) {
        this.errorCode = 0;
        this.errorInfo = "success";
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    /** A failed fix. */
    public AMapLocation(int errorCode, String errorInfo) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
