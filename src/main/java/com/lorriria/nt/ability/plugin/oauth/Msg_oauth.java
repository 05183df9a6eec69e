package com.lorriria.nt.ability.plugin.oauth;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the oauth plugin: a code and an optional text detail as {errMsg}.
 */
public class Msg_oauth extends Msg {
    public Msg_oauth(String code) {
        super("oauth", code, null);
    }

    public Msg_oauth(String code, String errMsg) {
        super("oauth", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
