package com.lorriria.nt.ability;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Errors of the plugin layer itself (as opposed to a plugin's own Msg_ class): unknown plugin,
 * adapter or API, and unexpected exceptions while a request is handled.
 */
public class Msg_common extends Msg {

    public static final String CODE_pluginNotExists = "pluginNotExists";
    public static final String CODE_adapterNotExists = "adapterNotExists";
    public static final String CODE_apiNotExists = "apiNotExists";
    public static final String CODE_unknownException = "unknownException";

    public Msg_common(String code) {
        super("common", code, null);
    }

    public Msg_common(String code, String errMsg) {
        super("common", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
