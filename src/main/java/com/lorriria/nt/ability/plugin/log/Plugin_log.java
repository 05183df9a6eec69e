package com.lorriria.nt.ability.plugin.log;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "log": logging for JS. No adapter of it is in the tree yet (PluginAdapter_bi_report names it as its generic type).
 */
public class Plugin_log extends Plugin<Plugin_log.Config> {

    public Plugin_log() {
        this.name = "log";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
