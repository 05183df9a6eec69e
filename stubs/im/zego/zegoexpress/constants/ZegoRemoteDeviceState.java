/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  state of a remote device.
 */
package im.zego.zegoexpress.constants;

public enum ZegoRemoteDeviceState { OPEN, GENERIC_ERROR, MUTE }
