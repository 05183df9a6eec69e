package com.lorriria.nt.ability.plugin.config;

/** InitConfig plus the cache flags (1: clear) handed to the game. */
public class InitConfigExt extends InitConfig {
    public int clearCache;
    public int clearCacheData;
}
