package com.lorriria.nt.ability.plugin.basic;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the basic plugin: the code, and with a second argument its text under "errMsg".
 */
public class Msg_basic extends Msg {
    public Msg_basic(String code) {
        super("basic", code, null);
    }

    public Msg_basic(String code, String errMsg) {
        super("basic", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
