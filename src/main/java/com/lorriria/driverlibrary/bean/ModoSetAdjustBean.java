/*
 * Carries three string ids, moUserId, taAccountId and moRoleId, in the JSON shape shown below;
 * each is private with a plain getter and setter and stays null until set.
 */
package com.lorriria.driverlibrary.bean;

/*
{
"moUserId":"xxxxxxxxx",
"taAccountId": "xxxxxxx",
"moRoleId": "xxxxxxx"
}
 */

/**
 * 将id设置到数数参数的bean类
 */
public class ModoSetAdjustBean {
    private String moUserId;
    private String taAccountId;
    private String moRoleId;

    public String getMoUserId() {
        return moUserId;
    }

    public void setMoUserId(String moUserId) {
        this.moUserId = moUserId;
    }

    public String getTaAccountId() {
        return taAccountId;
    }

    public void setTaAccountId(String taAccountId) {
        this.taAccountId = taAccountId;
    }

    public String getMoRoleId() {
        return moRoleId;
    }

    public void setMoRoleId(String moRoleId) {
        this.moRoleId = moRoleId;
    }
}
