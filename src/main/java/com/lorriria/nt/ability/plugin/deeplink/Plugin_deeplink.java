package com.lorriria.nt.ability.plugin.deeplink;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "deeplink": links the app was opened with. No adapter of it is in the tree yet.
 */
public class Plugin_deeplink extends Plugin<Plugin_deeplink.Config> {

    public Plugin_deeplink() {
        this.name = "deeplink";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
