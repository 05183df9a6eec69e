/*
 * Record of one CDN check holding a main-CDN flag, the address, a time value and a ping flag, all
 * set by the constructor.
 */
package com.lorriria.driverlibrary.bean;

/**
 * 检测cdn的时间
 */
public class CdnBean {
    public boolean mainCdn;
    public String address;
    public long time;

    public boolean ping;

    public CdnBean(boolean mainCdn, String address, long time, boolean ping) {
        this.mainCdn = mainCdn;
        this.address = address;
        this.time = time;
        this.ping = ping;
    }
}
