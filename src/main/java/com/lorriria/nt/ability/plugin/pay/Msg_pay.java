package com.lorriria.nt.ability.plugin.pay;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Errors of the pay plugin. The code is the adapter's message key (or the store's own code); the
 * arg carries {errMsg} for a text, or the store's details (a map of _error_* entries, a result)
 * as they are given.
 */
public class Msg_pay extends Msg {
    public Msg_pay(String msg) {
        super("pay", msg, null);
    }

    public Msg_pay(String msg, String errorMsg) {
        super("pay", msg, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errorMsg);
        this.arg = params;
    }

    public Msg_pay(String msg, Object detail) {
        super("pay", msg, detail);
    }
}
