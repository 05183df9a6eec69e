/*
 * Serializable holder shaped like ModoReportMD5Bean plus an event key, filled through setters
 * after the default constructor.
 */
package com.lorriria.sdk.bean;

import java.io.Serializable;

public class ModoReportMD5EventBean implements Serializable {
    private String attr_str;
    private long time;
    private String package_name;
    private String event_key;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getAttr_str() {
        return attr_str;
    }

    public void setAttr_str(String attr_str) {
        this.attr_str = attr_str;
    }

    public String getEvent_key() {
        return event_key;
    }

    public void setEvent_key(String event_key) {
        this.event_key = event_key;
    }

    /**
     * String fields are printed in single quotes and time without them. For example, attr_str a=1,
     * time 5, package_name p and event_key k give ModoReportMD5EventBean{attr_str='a=1', time=5,
     * package_name='p', event_key='k'}. A null field prints as 'null'.
     */
    @Override
    public String toString() {
        return "ModoReportMD5EventBean{" +
                "attr_str='" + attr_str + '\'' +
                ", time=" + time +
                ", package_name='" + package_name + '\'' +
                ", event_key='" + event_key + '\'' +
                '}';
    }
}
