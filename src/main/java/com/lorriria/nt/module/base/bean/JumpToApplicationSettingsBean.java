package com.lorriria.nt.module.base.bean;

/**
 * Data of jumpToApplicationSettings: which settings screen to open (1001: this app's details).
 */
public class JumpToApplicationSettingsBean {
    private int settingType;

    public int getSettingType() {
        return settingType;
    }
}
