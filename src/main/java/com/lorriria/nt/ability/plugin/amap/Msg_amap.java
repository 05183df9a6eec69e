package com.lorriria.nt.ability.plugin.amap;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the map plugin: a code and an optional text detail as {errMsg}.
 */
public class Msg_amap extends Msg {
    public Msg_amap(String code) {
        super("map", code, null);
    }

    public Msg_amap(String code, String errMsg) {
        super("map", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
