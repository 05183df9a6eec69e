/*
 * Message sent under the "pgs" tag. The two-argument form also attaches a map whose single
 * "errMsg" entry holds the error text.
 */
package com.lorriria.nt.ability.plugin.pgs;

import com.lorriria.core.Msg;

import java.util.HashMap;

public class Msg_pgs extends Msg {
    public Msg_pgs(String msg) {
        super("pgs", msg, null);
    }

    public Msg_pgs(String msg, String errorMsg) {
        super("pgs", msg, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errorMsg);
        this.arg = params;
    }
}
