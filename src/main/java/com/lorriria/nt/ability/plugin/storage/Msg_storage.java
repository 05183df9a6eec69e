/*
 * Error of the storage plugin: the first argument is its code, and a second one is sent under
 * "errMsg".
 */
package com.lorriria.nt.ability.plugin.storage;

import com.lorriria.core.Msg;

import java.util.HashMap;

public class Msg_storage extends Msg {
    public Msg_storage(String msg) {
        super("storage", msg, null);
    }

    public Msg_storage(String msg, String errorMsg) {
        super("storage", msg, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errorMsg);
        this.arg = params;
    }
}
