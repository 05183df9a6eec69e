package com.lorriria.nt.ability.plugin.push;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the push plugin: the code, and with a second argument its details under "errMsg".
 */
public class Msg_push extends Msg {
    public Msg_push(String code) {
        super("push", code, null);
    }

    public Msg_push(String code, String errMsg) {
        super("push", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }

    public Msg_push(String code, Object errMsg) {
        super("push", code, null);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
