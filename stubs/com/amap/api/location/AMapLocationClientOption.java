// Stand-in for the AMap location SDK (com.amap.api.location), not served by the registry: the
// options a location client is given, kept as they are set.
package com.amap.api.location;

/**
 * Options kept as public fields; each setter stores its value and returns this for chaining, and
 * AMapLocationClient reads only onceLocation, stopping after one fix.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {Battery_Saving, Device_Sensors, Hight_Accuracy}

    public enum AMapLocationProtocol {HTTP, HTTPS}

    public enum GeoLanguage {DEFAULT, ZH, EN}

    public static AMapLocationProtocol locationProtocol = AMapLocationProtocol.HTTP;

    public AMapLocationMode locationMode;
    public boolean gpsFirst;
    public long httpTimeOut;
    public boolean needAddress;
    public boolean onceLocation;
    public boolean onceLocationLatest;
    public boolean sensorEnable;
    public boolean wifiScan;
    public boolean locationCacheEnable;
    public GeoLanguage geoLanguage;

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
        locationProtocol = protocol;
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        locationMode = mode;
        return this;
    }

    public AMapLocationClientOption setGpsFirst(boolean value) {
        gpsFirst = value;
        return this;
    }

    public AMapLocationClientOption setHttpTimeOut(long value) {
        httpTimeOut = value;
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean value) {
        needAddress = value;
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean value) {
        onceLocation = value;
        return this;
    }

    public AMapLocationClientOption setOnceLocationLatest(boolean value) {
        onceLocationLatest = value;
        return this;
    }

    public AMapLocationClientOption setSensorEnable(boolean value) {
        sensorEnable = value;
        return this;
    }

    public AMapLocationClientOption setWifiScan(boolean value) {
        wifiScan = value;
        return this;
    }

    public AMapLocationClientOption setLocationCacheEnable(boolean value) {
        locationCacheEnable = value;
        return this;
    }

    public AMapLocationClientOption setGeoLanguage(GeoLanguage value) {
        geoLanguage = value;
        return this;
    }
}
