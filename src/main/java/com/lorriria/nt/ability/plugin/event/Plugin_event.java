package com.lorriria.nt.ability.plugin.event;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "event": custom JS events. No adapter of it is in the tree yet.
 */
public class Plugin_event extends Plugin<Plugin_event.Config> {

    public Plugin_event() {
        this.name = "event";
        this.version = "1.0.0";
    }

    public static class Config {
    }
}
