/*
 * Plain holder of the game config with a getter per public field. Every is* flag, the version
 * fields and the login type are held as Strings, so callers compare text rather than booleans or
 * numbers. antiList carries the anti-addiction rules. Any field absent from the source stays null.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

/** The SDK's game config (user/config/query, and officialConfig in the package config). */
public class ModoConfigBean {
    /**
     * The is* flags are Strings; their values are kept exactly as received.
     */
    public String isShowApp;
    public String isShowCustomer;
    public String isNeedNameAuth;
    public String isShowUser;
    public String loginType;
    public String apkUrl;
    public String versionInfo;
    public String versionNum;
    public String language;
    public String region;
    public String latestVersion;
    public String isAntiAddiction;
    /**
     * A list of AntiAddictionBean rules; it stays null when the config has no list.
     */
    public List<AntiAddictionBean> antiList;
    public String privacyPolicyUrl;
    public String userAgreementUrl;

    public String getIsShowApp() {
        return isShowApp;
    }

    public String getIsShowCustomer() {
        return isShowCustomer;
    }

    public String getIsNeedNameAuth() {
        return isNeedNameAuth;
    }

    public String getIsShowUser() {
        return isShowUser;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getVersionInfo() {
        return versionInfo;
    }

    public String getVersionNum() {
        return versionNum;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getIsAntiAddiction() {
        return isAntiAddiction;
    }

    public List<AntiAddictionBean> getAntiList() {
        return antiList;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }
}
