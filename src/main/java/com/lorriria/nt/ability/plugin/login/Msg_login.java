package com.lorriria.nt.ability.plugin.login;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the login plugin: a code (an entry of the adapter's mDefaultMsg, or the SDK's own code)
 * and an optional detail, a text as {errMsg} or any object as it is.
 */
public class Msg_login extends Msg {
    public Msg_login(String code) {
        super("login", code, null);
    }

    public Msg_login(String code, String errMsg) {
        super("login", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }

    public Msg_login(String code, Object data) {
        super("login", code, data);
    }
}
