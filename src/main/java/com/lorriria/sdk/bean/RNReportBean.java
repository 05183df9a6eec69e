/*
 * Pairs a joined attribute string with an event key. Both fields are package-private and start
 * null.
 */
package com.lorriria.sdk.bean;

public class RNReportBean {
    String attr_str;
    String event_key;

    public String getEvent_key() {
        return event_key;
    }

    public void setEvent_key(String event_key) {
        this.event_key = event_key;
    }

    public String getAttr_str() {
        return attr_str;
    }

    public void setAttr_str(String attr_str) {
        this.attr_str = attr_str;
    }
}
