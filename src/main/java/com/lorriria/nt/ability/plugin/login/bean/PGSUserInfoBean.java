package com.lorriria.nt.ability.plugin.login.bean;

/**
 * The Play Games player a login hands back: the player id, the server auth code, the package (or
 * channel pack) name, the device id and the server client id the code was requested for.
 */
public class PGSUserInfoBean {
    public String playerId;
    public String authCode;
    public String packageName;
    public String deviceId;
    public String serverId;

    public PGSUserInfoBean(String playerId, String authCode, String packageName, String deviceId, String serverId) {
        this.playerId = playerId;
        this.authCode = authCode;
        this.packageName = packageName;
        this.deviceId = deviceId;
        this.serverId = serverId;
    }
}
