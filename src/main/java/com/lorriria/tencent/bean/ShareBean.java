package com.lorriria.tencent.bean;

/**
 * What a QQ or WeChat share sends: the image (bitmapUrl), the link or text (shareContent), the
 * title and the description; shareType picks the target (QQ: 1 Qzone; WeChat: 1 moments, 0 chat)
 * and qqExtInt is QQ's extra flags.
 */
public class ShareBean {
    public String bitmapUrl;
    public String shareContent;
    public String shareTitle;
    public String shareDes;
    public int qqExtInt;
    public int shareType;

    public ShareBean(String bitmapUrl, String shareContent, String shareTitle, String shareDes) {
        this.bitmapUrl = bitmapUrl;
        this.shareContent = shareContent;
        this.shareTitle = shareTitle;
        this.shareDes = shareDes;
    }

    public ShareBean(String bitmapUrl, String shareContent, String shareTitle, String shareDes, int qqExtInt) {
        this(bitmapUrl, shareContent, shareTitle, shareDes);
        this.qqExtInt = qqExtInt;
    }
}
