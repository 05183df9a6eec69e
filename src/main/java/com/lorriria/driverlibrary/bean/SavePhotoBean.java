/*
 * Holds the image as base64 text.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "modoSaveImgToLocal". */
public class SavePhotoBean {
    public String base64;

    public String getBase64() {
        return base64;
    }
}
