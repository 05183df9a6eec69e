package com.lorriria.sdk.bean;

/** Body of the Google order init. */
public class GoogleOrderInitBean {
    public String googleOrderId;
    public String pkVersion;

    public GoogleOrderInitBean(String googleOrderId, String pkVersion) {
        this.googleOrderId = googleOrderId;
        this.pkVersion = pkVersion;
    }
}
