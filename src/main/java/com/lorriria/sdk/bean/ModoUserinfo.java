/*
 * Holds one user record as plain fields. The four public ones (unionId, username, password,
 * loginType) can be written directly by callers. The private ones are read through getters, and
 * all but userName, platform and token have no setter, so only code in this class or
 * reflection-based filling, such as JSON parsing, can set them. No method checks or derives a
 * value: every getter returns its field as stored.
 */
package com.lorriria.sdk.bean;

/**
 * The old SDK's user: what the login screen reports (with username, password and login type),
 * what is kept under "local_user", and the data of the token exchange.
 */
public class ModoUserinfo {
    public String unionId;
    /**
     * Distinct from the private userName below: the names differ only in case, so each is its own
     * field and JSON key, and setUserName never touches this one.
     */
    public String username;
    public String password;
    public String loginType;
    private String userId;
    private String userName;
    private String birthday;
    private String country;
    private String gender;
    private String registerTime;
    private String nickName;
    private String headImage;
    private String updateTime;
    /**
     * Typed Object, so whatever shape it is parsed into is kept as is; callers must check the
     * runtime type before using it, and the same holds for appIdList.
     */
    private Object userBind;
    private Object appIdList;
    private String userValue;
    private String accountType;
    private String areaCode;
    private String phoneNum;
    /**
     * Separate from phoneNum; neither getter falls back to the other when one is empty.
     */
    private String phone;
    private String platform;
    private String token;
    private String headImgUrl;
    private String signature;
    private String openId;
    /**
     * A primitive, so a record that never sets it reads 0 rather than null.
     */
    private int isNameAuth;
    private String timestamp;
    private String content;
    private String apiVersion;
    private String deviceId;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getCountry() {
        return country;
    }

    public String getGender() {
        return gender;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Object getUserBind() {
        return userBind;
    }

    public Object getAppIdList() {
        return appIdList;
    }

    public String getUserValue() {
        return userValue;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPhone() {
        return phone;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public int getIsNameAuth() {
        return isNameAuth;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getPassword() {
        return password;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Same effect as writing the public field directly; no check is added.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
