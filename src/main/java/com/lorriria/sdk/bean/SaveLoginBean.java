package com.lorriria.sdk.bean;

/** One saved login of the account history. */
public class SaveLoginBean {
    public String username;
    public String password;
    public String loginType;

    public String getUsername() {
        return username;
    }

    public String getLoginType() {
        return loginType;
    }
}
