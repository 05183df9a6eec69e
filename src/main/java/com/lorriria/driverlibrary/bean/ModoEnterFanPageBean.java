/*
 * Holds the page URL to open; it is null when absent.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoEnterFanPage". */
public class ModoEnterFanPageBean {
    public String url;

    public String getUrl() {
        return url;
    }
}
