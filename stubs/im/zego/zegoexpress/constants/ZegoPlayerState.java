/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  player state.
 */
package im.zego.zegoexpress.constants;

public enum ZegoPlayerState { NO_PLAY, PLAY_REQUESTING, PLAYING }
