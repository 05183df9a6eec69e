/*
 * Holds the TapTap account that a login hands back. The constructor sets every field, and
 * accessToken is kept as an untyped object.
 */
package com.lorriria.nt.ability.plugin.login.bean;

/**
 * The TapTap account a login hands back.
 */
public class TapTapLoginBean {
    public String name;
    public String avatar;
    public String unionId;
    public String openId;
    public Object accessToken;

    public TapTapLoginBean(String name, String avatar, String unionId, String openId, Object accessToken) {
        this.name = name;
        this.avatar = avatar;
        this.unionId = unionId;
        this.openId = openId;
        this.accessToken = accessToken;
    }
}
