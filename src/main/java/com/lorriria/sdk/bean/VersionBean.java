package com.lorriria.sdk.bean;

/** Body of the message-switch query. */
public class VersionBean {
    public String version;

    public VersionBean(String version) {
        this.version = version;
    }
}
