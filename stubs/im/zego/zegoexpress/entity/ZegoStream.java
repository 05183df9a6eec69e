/*
 * Stand-in for the Zego Express SDK (im.zego.zegoexpress, not served):  a stream in a room.
 */
package im.zego.zegoexpress.entity;

public class ZegoStream {
    public ZegoUser user;
    public String streamID;
    public String extraInfo;
}
