// Stand-in for GDSDK (com.gd, the chuxin publisher SDK), not served by the registry: the link of a
// Facebook share.
package com.gd.gdlib.share;

public class GDShareFacebookContent {
    private String linkUrl;

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
