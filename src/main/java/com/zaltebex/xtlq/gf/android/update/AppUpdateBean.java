/*
 * Plain data holder for an update check result: the force flag, APK download URL, version name and
 * code, change log, and package MD5.
 */
package com.zaltebex.xtlq.gf.android.update;

public class AppUpdateBean {

    /**
     * 是否强制更新，等于1强制更新，等于0则不需要强制更新
     */
    public int  isForceUpdate;

    /**
     * apk下载地址
     */
    public String apkUrl;

    /**
     * 版本名
     */
    public String versionName;

    /**
     * 版本码
     */
    public int versionCode;

    /**
     * 更新日志
     */
    public String versionInfo;

    /**
     * 安装包MD5
     */
    public String md5;
}
