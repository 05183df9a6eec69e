/*
 * Holder of the logged-in user, filled through its setters and sent as a whole. Every field has a
 * setter, but only appId, openId, signature and timestamp have getters. Other code must read the
 * remaining fields through the public fields directly. Every field except isNameAuth is a String,
 * so numeric or time values are kept as text.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

/** The logged-in user handed to the game in "loginSuccess". */
public class Userinfo {
    public String userId;
    public String userDeviceId;
    public String userName;
    public String birthday;
    public String country;
    public String gender;
    public String registerTime;
    public String nickName;
    public String headImage;
    public String updateTime;
    public String userBind;
    public String appIdList;
    public String userValue;
    public String unionId;
    public String headImgUrl;
    public String signature;
    public String openId;
    /**
     * The only primitive field, so it reads 0 until setIsNameAuth is called.
     */
    public int isNameAuth;
    /**
     * Held as a String, so its format is whatever the setter receives.
     */
    public String timestamp;
    /**
     * Stays null unless setToken is called.
     */
    public String token;
    public String platform;
    public String content;
    public String apiVersion;
    public String appId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserDeviceId(String userDeviceId) {
        this.userDeviceId = userDeviceId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setUserBind(String userBind) {
        this.userBind = userBind;
    }

    public void setAppIdList(String appIdList) {
        this.appIdList = appIdList;
    }

    public void setUserValue(String userValue) {
        this.userValue = userValue;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setHeadImgUrl(String headImgUrl) {
        this.headImgUrl = headImgUrl;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setIsNameAuth(int isNameAuth) {
        this.isNameAuth = isNameAuth;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * These four getters are the only read accessors; every other field is read through its public
     * field.
     */
    public String getAppId() {
        return appId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getSignature() {
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
