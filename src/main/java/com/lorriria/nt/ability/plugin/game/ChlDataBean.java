package com.lorriria.nt.ability.plugin.game;

/**
 * Payload the game adapter sends on to JS for a game-engine message: the engine's event name and
 * its data (a log line has no event name).
 */
public class ChlDataBean {
    public String event;
    public String data;

    public ChlDataBean(String data) {
        this.data = data;
    }

    public ChlDataBean(String event, String data) {
        this.event = event;
        this.data = data;
    }
}
