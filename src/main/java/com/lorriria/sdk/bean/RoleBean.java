package com.lorriria.sdk.bean;

/** Body of the role report (user/report/role), fields named by what ModoUtil.addRole hands each slot. */
public class RoleBean {
    public String appId;
    public String userId;
    public String pkVersion;
    public int clid;
    public String userName;
    public String platform;

    public RoleBean(String appId, String userId, String pkVersion, int clid, String userName, String platform) {
        this.appId = appId;
        this.userId = userId;
        this.pkVersion = pkVersion;
        this.clid = clid;
        this.userName = userName;
        this.platform = platform;
    }
}
