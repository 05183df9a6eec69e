/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  engine scenario.
 */
package im.zego.zegoexpress.constants;

public enum ZegoScenario { DEFAULT, HIGH_QUALITY_VIDEO_CALL }
