/*
 * Collects device and app identifiers, optionally with install attribution values copied from an
 * AdjustAttribution. The long constructor copies those values inside a try block, so a null
 * attribution throws at the first field; the rest stay null and the exception is only printed.
 * deviceLang is set after that block either way. The short constructor skips attribution and
 * deviceLang entirely.
 */
package com.lorriria.sdk.bean;

import com.adjust.sdk.AdjustAttribution;

/**
 * 参数
 */
public class DeviceBean {
    private String appId;
    private String platform;
    private String pkVersion;
    /**
     * Unlike pkVersion, version has no getter or setter, so only the constructors set it.
     */
    private String version;
    private int clid;
    private String deviceId;
    private String deviceToken;
    /**
     * Neither constructor fills googleAd; only setGoogleAd does.
     */
    private String googleAd;
    //Adjust参数
    private String trackerName;
    private String network;
    private String campaign;
    private String adgroup;
    private String creative;
    private String clickLabel;
    private String adid;
    private String costType;
    private String trackerToken;
    /**
     * Stored as text: a cost of 0.5 becomes "0.5", and a null or NaN cost leaves the field null.
     */
    private String costAmount;
    private String costCurrency;
    private String deviceLang;

    public DeviceBean(String appId, String platform, String pkVersion, String version, int clid, String deviceId, String deviceToken,AdjustAttribution attribution, String deviceLang) {
        this.appId = appId;
        this.platform = platform;
        this.pkVersion = pkVersion;
        this.version = version;
        this.clid = clid;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        try{
            this.trackerName = attribution.trackerName;
            this.network = attribution.network;
            this.campaign = attribution.campaign;
            this.adgroup = attribution.adgroup;
            this.creative = attribution.creative;
            this.clickLabel = attribution.clickLabel;
            this.adid = attribution.adid;
            this.costType = attribution.costType;
            this.trackerToken = attribution.trackerToken;
            // Both checks are needed. A null Double would throw when unboxed for isNaN, and a NaN
            // would otherwise be stored as the text "NaN".
            if(attribution.costAmount != null && !Double.isNaN(attribution.costAmount)){
                this.costAmount = String.valueOf(attribution.costAmount);
            }
            this.costCurrency = attribution.costCurrency;
        }catch (Exception e){
            e.printStackTrace();
        }
        this.deviceLang = deviceLang;
    }

    /**
     * Leaves googleAd, deviceLang and every attribution field null.
     */
    public DeviceBean(String appId, String platform, String pkVersion, String version, int clid, String deviceId, String deviceToken) {
        this.appId = appId;
        this.platform = platform;
        this.pkVersion = pkVersion;
        this.version = version;
        this.clid = clid;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
    }

    public String getGoogleAd() {
        return googleAd;
    }

    public void setGoogleAd(String googleAd) {
        this.googleAd = googleAd;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPkVersion() {
        return pkVersion;
    }

    public void setPkVersion(String pkVersion) {
        this.pkVersion = pkVersion;
    }

    public int getClid() {
        return clid;
    }

    public void setClid(int clid) {
        this.clid = clid;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
