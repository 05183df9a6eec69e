/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  room login options.
 */
package im.zego.zegoexpress.entity;

public class ZegoRoomConfig {
    public int maxMemberCount;
    public boolean isUserStatusNotify;
    public String token;
}
