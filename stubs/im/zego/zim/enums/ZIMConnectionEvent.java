// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry.
package im.zego.zim.enums;

public enum ZIMConnectionEvent {
    SUCCESS, ACTIVE_LOGIN, LOGIN_TIMEOUT, LOGIN_INTERRUPTED, KICKED_OUT
}
