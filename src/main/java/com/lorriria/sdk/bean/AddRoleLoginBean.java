/*
 * Plain holder for one role login record: device and user ids, role name and server, union id,
 * login type, package name, and a phone number with its area code. The constructor always sets
 * platform to "Android", though setPlatform can change it afterward.
 */
package com.lorriria.sdk.bean;

public class AddRoleLoginBean {
    private String deviceId;
    private String userId;
    private String roleName;
    private String unionId;
    private String roleServer;
    private String platform;
    private String loginType;
    /**
     * packageName, areaCode and phoneNum have no getters or setters, so the constructor is the
     * only place that sets them.
     */
    private String packageName;
    private String areaCode;
    private String phoneNum;

    /**
     * Takes no platform argument. Nine adjacent String parameters, such as areaCode followed by
     * phoneNum, can be swapped by mistake without any compile error.
     */
    public AddRoleLoginBean(String deviceId, String userId, String roleName, String unionId, String roleServer, String loginType, String packageName, String areaCode, String phoneNum) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.roleName = roleName;
        this.unionId = unionId;
        this.roleServer = roleServer;
        this.platform = "Android";
        this.loginType = loginType;
        this.packageName = packageName;
        this.areaCode = areaCode;
        this.phoneNum = phoneNum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getRoleServer() {
        return roleServer;
    }

    public void setRoleServer(String roleServer) {
        this.roleServer = roleServer;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }
}
