/*
 * Request body of the config query, filled through setters. area is an Integer and can stay null,
 * while clid is a primitive that defaults to 0.
 */
package com.lorriria.sdk.bean;

/** Body of the config query (user/config/query). */
public class ConfigBean {
    public String appId;
    public Integer area;
    public String platform;
    public int clid;
    public String version;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setArea(Integer area) {
        this.area = area;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setClid(int clid) {
        this.clid = clid;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
