package com.lorriria.nt.ability.plugin.event;

import com.lorriria.core.Emitter;

/**
 * App-wide events that a game host raises for the event plugin's side ("btnBack", "logout",
 * "onShow").
 */
public class Events {
    public static Emitter emitter = new Emitter();
}
