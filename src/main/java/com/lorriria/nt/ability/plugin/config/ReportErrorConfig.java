package com.lorriria.nt.ability.plugin.config;

/** Where error reports go: CDN hosts, path and tries per host. */
public class ReportErrorConfig {
    public String[] cdnList;
    public String path;
    public String tryCount;
}
