package com.lorriria.nt.module.base.bean;

/**
 * Data of runProgress: cur of total steps loaded.
 */
public class LoadingBean {
    public int cur;
    public int total;

    @Override
    public String toString() {
        return "LoadingBean{cur=" + cur + ", total=" + total + '}';
    }
}
