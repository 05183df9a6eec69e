/*
 * Holder for a share to a single target: shareType is one String, unlike the list in
 * ModoShareBean. There is a getter per field.
 */
package com.lorriria.driverlibrary.bean;

/** Payload of "oneShare". */
public class OneShareBean {
    public String shareType;
    /**
     * An int that reads 0 when unset.
     */
    public int contentType;
    public String shareContent;
    public String shareTitle;
    public String shareDes;
    public String systemContent;

    public String getShareType() {
        return shareType;
    }

    public int getContentType() {
        return contentType;
    }

    public String getShareContent() {
        return shareContent;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDes() {
        return shareDes;
    }

    public String getSystemContent() {
        return systemContent;
    }
}
