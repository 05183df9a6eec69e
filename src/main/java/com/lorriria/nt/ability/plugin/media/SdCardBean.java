package com.lorriria.nt.ability.plugin.media;

/**
 * The request handed to the permission plugin's "request": the permissions to ask for and whether
 * to ask from a new activity.
 */
public class SdCardBean {
    public String[] permissions;
    public boolean useNewActivity;
}
