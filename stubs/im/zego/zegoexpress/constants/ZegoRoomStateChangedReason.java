/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  why the room state changed.
 */
package im.zego.zegoexpress.constants;

public enum ZegoRoomStateChangedReason { LOGINING, LOGINED, LOGIN_FAILED, LOGOUT }
