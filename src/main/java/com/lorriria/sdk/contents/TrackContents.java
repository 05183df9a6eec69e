/*
 * Event names for tracking app start, crash, end, install, share and user-center views. APP_START
 * and APP_SHARE use the same strings as ModoContents.APP_START and SHARE_CLICK.
 */
package com.lorriria.sdk.contents;

public class TrackContents {
    public static final String APP_START = "app_start";
    public static final String APP_CRASHED = "app_crashed";
    public static final String APP_END = "app_end";
    public static final String APP_INSTALL = "app_install";
    public static final String APP_SHARE = "share_click";
    public static final String APP_USER_CENTER = "usercenter_view";//用户中心
}
