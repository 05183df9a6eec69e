/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  how a canvas scales the video.
 */
package im.zego.zegoexpress.constants;

public enum ZegoViewMode { ASPECT_FIT, ASPECT_FILL, SCALE_TO_FILL }
