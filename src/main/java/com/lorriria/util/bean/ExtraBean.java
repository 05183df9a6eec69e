/*
 * Eight string fields, each with a setter and no getter. Values are stored as given, with no check
 * or formatting, so units and formats are whatever the caller passes. Unset fields stay null.
 */
package com.lorriria.util.bean;

/** Device and package details sent with a customer-service request. */
public class ExtraBean {
    private String packageId;
    private String packageVersion;
    private String deviceId;
    private String deviceName;
    /**
     * A String, so the caller decides how memory is expressed.
     */
    private String memoryState;
    private String networkType;
    private String phoneSystemLang;
    private String phoneSystemVersion;

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setMemoryState(String memoryState) {
        this.memoryState = memoryState;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPhoneSystemLang(String phoneSystemLang) {
        this.phoneSystemLang = phoneSystemLang;
    }

    public void setPhoneSystemVersion(String phoneSystemVersion) {
        this.phoneSystemVersion = phoneSystemVersion;
    }
}
