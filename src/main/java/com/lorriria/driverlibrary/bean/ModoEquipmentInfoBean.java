/*
 * Write-only holder of the device details: it has setters but no getters, and the public fields
 * are read directly when the object is sent. It is filled field by field, so any value never set
 * stays null. Every value is a String, including numeric ones such as ram and the screen sizes, so
 * units and formatting are whatever the caller writes.
 */
package com.lorriria.driverlibrary.bean;

/** Device details sent to the game in the "doJsReady" answer. */
public class ModoEquipmentInfoBean {
    public String equipmentModel;
    public String equipmentBrand;
    public String deviceId;
    public String os;
    public String osVersion;
    public String cpuType;
    /**
     * A String, not a number, so it holds whatever text the caller formats.
     */
    public String ram;
    public String screenHeight;
    public String screenWidth;
    public String netWorkType;
    /**
     * Stays null unless the caller sets it.
     */
    public String pushDeviceId;

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
    }

    public void setEquipmentBrand(String equipmentBrand) {
        this.equipmentBrand = equipmentBrand;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setCpuType(String cpuType) {
        this.cpuType = cpuType;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setScreenHeight(String screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setScreenWidth(String screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setNetWorkType(String netWorkType) {
        this.netWorkType = netWorkType;
    }

    public void setPushDeviceId(String pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }
}
