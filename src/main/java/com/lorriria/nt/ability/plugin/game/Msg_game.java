package com.lorriria.nt.ability.plugin.game;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the game plugin: a code and an optional detail as {errMsg}.
 */
public class Msg_game extends Msg {
    public Msg_game(String code) {
        super("game", code, null);
    }

    public Msg_game(String code, String errMsg) {
        super("game", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
