package com.lorriria.nt.ability.plugin.max;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "video" (MAX ads). No adapter of it is in the tree yet.
 */
public class Plugin_video extends Plugin<Plugin_video.Config> {

    public Plugin_video() {
        this.name = "video";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
