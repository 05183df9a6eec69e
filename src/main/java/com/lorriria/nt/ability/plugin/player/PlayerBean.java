package com.lorriria.nt.ability.plugin.player;

/**
 * Details of a failed preload: the url, the loader's error code (null when it has none) and the
 * message.
 */
public class PlayerBean {
    public String url;
    public Integer code;
    public String msg;

    public PlayerBean(String url, Integer code, String msg) {
        this.url = url;
        this.code = code;
        this.msg = msg;
    }
}
