/*
 * Boxed Integer, so a missing volume stays null.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "setVolume". */
public class PopupVolumeBean {
    public Integer volume;

    public Integer getVolume() {
        return volume;
    }
}
