package com.lorriria.nt.ability.plugin.player;

import com.lorriria.core.Msg;

/**
 * Error of the player plugin: a code and the details of the load that failed (a PlayerBean).
 */
public class Msg_player extends Msg {
    public Msg_player(String code, Object data) {
        super("player", code, data);
    }
}
