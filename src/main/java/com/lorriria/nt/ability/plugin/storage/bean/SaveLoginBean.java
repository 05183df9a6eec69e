package com.lorriria.nt.ability.plugin.storage.bean;

/** One saved login of the account file: its three "|"-separated fields, in order. */
public class SaveLoginBean {
    public String account;
    public String password;
    public String loginType;

    public SaveLoginBean(String account, String password, String loginType) {
        this.account = account;
        this.password = password;
        this.loginType = loginType;
    }
}
