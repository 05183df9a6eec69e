package com.lorriria.driverlibrary.bean;

/** Payload of "openUrl": the page and whether it opens in the external browser. */
public class OpenUrlBean {
    public String url;
    public boolean isExternal;

    public String getUrl() {
        return url;
    }

    public boolean isExternal() {
        return isExternal;
    }
}
