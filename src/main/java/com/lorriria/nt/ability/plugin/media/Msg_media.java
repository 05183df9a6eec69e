package com.lorriria.nt.ability.plugin.media;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the media plugin: a code (an i18n key such as media_on_cancel) and an optional text
 * detail as {errMsg}.
 */
public class Msg_media extends Msg {
    public Msg_media(String code) {
        super("media", code, null);
    }

    public Msg_media(String code, String errMsg) {
        super("media", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
