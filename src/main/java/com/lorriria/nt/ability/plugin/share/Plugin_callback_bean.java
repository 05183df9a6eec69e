package com.lorriria.nt.ability.plugin.share;

/**
 * The outcome of a share sent to JS with a "<channel>ShareEvent": status ("success", "cancel" or
 * "fail"), and for a failure its code and message.
 */
public class Plugin_callback_bean {
    public String status;
    public String code;
    public String msg;

    public Plugin_callback_bean(String status, String code, String msg) {
        this.status = status;
        this.code = code;
        this.msg = msg;
    }
}
