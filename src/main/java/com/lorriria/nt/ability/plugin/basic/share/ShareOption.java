package com.lorriria.nt.ability.plugin.basic.share;

/**
 * One entry of the share dialog: the platform name shown under the icon, a drawable resource for
 * the icon, and an optional icon URL that is loaded instead when set.
 */
public class ShareOption {
    private String name;
    private int iconResId;
    private String iconUrl;

    public ShareOption(String name, int iconResId) {
        this.name = name;
        this.iconResId = iconResId;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
