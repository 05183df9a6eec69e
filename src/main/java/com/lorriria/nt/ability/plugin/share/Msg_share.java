package com.lorriria.nt.ability.plugin.share;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the share plugin: the code, and with a second argument its details under "errMsg" (a
 * text, or the channel SDK's error object).
 */
public class Msg_share extends Msg {
    public Msg_share(String code) {
        super("share", code, null);
    }

    public Msg_share(String code, String errMsg) {
        super("share", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }

    public Msg_share(String code, Object errMsg) {
        super("share", code, null);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
