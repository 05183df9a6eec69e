package com.lorriria.driverlibrary.bean;

/** Payload of the role events (create, login, level). */
public class RoleLevelUpBean {
    public Long roleId;
    public String roleName;
    public String roleServer;
    public Long roleLevel;
    public String createTime;
    public Long serverId;
    public String gameId;
    public String channelId;
    public String sdkOpenId;
    public String serverIndex;
    public String vipLevel;
}
