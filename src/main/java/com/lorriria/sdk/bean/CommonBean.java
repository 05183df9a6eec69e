/*
 * Bundles a joined attribute string with its signature, a time value and the package name. All
 * four are set in the constructor, and each has a plain getter and setter.
 */
package com.lorriria.sdk.bean;

/**
 * 拼接字符串形式上传数据
 */
public class CommonBean {
    /**
     * The fields are package-private, so other classes in this package can read them without the
     * getters.
     */
    String attr_str;
    String signature;
    long time;
    String package_name;

    public CommonBean(String attr_str, String signature, long time, String package_name) {
        this.attr_str = attr_str;
        this.signature = signature;
        this.time = time;
        this.package_name = package_name;
    }

    public String getAttr_str() {
        return attr_str;
    }

    public void setAttr_str(String attr_str) {
        this.attr_str = attr_str;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
