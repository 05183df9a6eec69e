package com.lorriria.nt.ability.plugin.config;

/** Where a request of the init kind goes: CDN hosts tried in turn, the path, tries per host. */
public class InitConfig {
    public String[] cdnList;
    public String path;
    public String tryCount;
}
