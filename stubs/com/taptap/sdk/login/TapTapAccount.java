// Stand-in for the TapTap SDK (com.taptap.sdk), not served by the registry: a signed-in TapTap account. Only a test creates one (TapTapLogin.setTestAccount).
package com.taptap.sdk.login;

public class TapTapAccount {
    private final String name;
    private final String avatar;
    private final String unionId;
    private final String openId;
    private final String accessToken;

    public TapTapAccount(String name, String avatar, String unionId, String openId, String accessToken) {
        this.name = name;
        this.avatar = avatar;
        this.unionId = unionId;
        this.openId = openId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
