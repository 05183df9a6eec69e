/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  mirror modes.
 */
package im.zego.zegoexpress.constants;

public enum ZegoVideoMirrorMode { ONLY_PREVIEW_MIRROR, BOTH_MIRROR, NO_MIRROR, ONLY_PUBLISH_MIRROR }
