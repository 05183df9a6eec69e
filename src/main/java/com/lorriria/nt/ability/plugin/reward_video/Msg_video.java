package com.lorriria.nt.ability.plugin.reward_video;

import com.lorriria.core.Msg;

import java.util.HashMap;

/**
 * Error of the reward video plugin: a code and an optional text detail as {errMsg}.
 */
public class Msg_video extends Msg {
    public Msg_video(String code) {
        super("reward_video", code, null);
    }

    public Msg_video(String code, String errMsg) {
        super("reward_video", code, null);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("errMsg", errMsg);
        this.arg = params;
    }
}
