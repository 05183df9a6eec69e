package com.lorriria.nt.ability.plugin.one_sentence;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the one-sentence speech plugin: a code and an optional text detail as {errMsg}.
 */
public class Msg_sentence extends Msg {
    public Msg_sentence(String code) {
        super("voice_translation", code, null);
    }

    public Msg_sentence(String code, String errMsg) {
        super("voice_translation", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
