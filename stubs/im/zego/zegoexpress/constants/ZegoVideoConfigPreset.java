/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  video presets.
 */
package im.zego.zegoexpress.constants;

public enum ZegoVideoConfigPreset { PRESET_360P, PRESET_720P }
