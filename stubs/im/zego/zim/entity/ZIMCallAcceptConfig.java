// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry.
package im.zego.zim.entity;

public class ZIMCallAcceptConfig {
    public String extendedData;
}
