/*
 * Read-only holder for an account record: user and union ids, open ids, nickname, avatar URL,
 * platform, token, timestamp and signature. It has no constructor and no setters, so only code
 * that writes private fields directly, such as reflection, can fill it. Otherwise every getter
 * returns null.
 */
package com.lorriria.sdk.bean;

public class ByAppIdBean {
    private String headImgUrl;
    private String nickName;
    private String openId;
    private String platform;
    private String signature;
    private String sourceOpenId;
    /**
     * The timestamp is kept as a String, not as a number.
     */
    private String timestamp;
    private String token;
    private String unionId;
    private String userId;
    private String username;

    public String getUnionId() {
        return unionId;
    }

    public String getSourceOpenId() {
        return sourceOpenId;
    }

    public String getHeadImgUrl() {
        return headImgUrl;
    }

    public String getSignature() {
        return signature;
    }

    public String getOpenId() {
        return openId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserId() {
        return userId;
    }

    public String getPlatform() {
        return platform;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
