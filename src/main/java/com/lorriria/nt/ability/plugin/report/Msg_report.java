package com.lorriria.nt.ability.plugin.report;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the report plugin: the code, and with a second argument its text under "errMsg".
 */
public class Msg_report extends Msg {
    public Msg_report(String code) {
        super("report", code, null);
    }

    public Msg_report(String code, String errMsg) {
        super("report", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
