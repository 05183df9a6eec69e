package com.lorriria.sdk.bean;

/** Body of the token exchange (account/login/byAppId), fields named by what MainActivity hands each slot; the login token goes in the "token" header. */
public class LoginAppIdBean {
    public String appId;
    public String platform;
    public long clid;
    public String pkVersion;
    public String deviceId;
    public int loginFlag;

    public LoginAppIdBean(String appId, String platform, long clid, String pkVersion, String deviceId, int loginFlag) {
        this.appId = appId;
        this.platform = platform;
        this.clid = clid;
        this.pkVersion = pkVersion;
        this.deviceId = deviceId;
        this.loginFlag = loginFlag;
    }
}
