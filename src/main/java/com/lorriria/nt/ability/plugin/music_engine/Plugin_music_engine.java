package com.lorriria.nt.ability.plugin.music_engine;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "music_engine". No adapter of it is in the tree yet.
 */
public class Plugin_music_engine extends Plugin<Plugin_music_engine.Config> {

    public Plugin_music_engine() {
        this.name = "music_engine";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
