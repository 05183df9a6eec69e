/*
 * Holder for a share to several targets: shareType is a raw List, while OneShareBean holds a
 * single String. There is a getter per field.
 */
package com.lorriria.driverlibrary.bean;

import java.util.List;

/** Payload of "moreShare". */
public class ModoShareBean {
    /**
     * A raw List, so its element type is not checked.
     */
    public List shareType;
    /**
     * An int that reads 0 when unset.
     */
    public int contentType;
    public String shareContent;
    public String shareTitle;
    public String shareDes;
    public String systemContent;

    public List getShareType() {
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
