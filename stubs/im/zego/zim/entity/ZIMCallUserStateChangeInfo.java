// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry.
package im.zego.zim.entity;

import java.util.ArrayList;

public class ZIMCallUserStateChangeInfo {
    public ArrayList<ZIMCallUserInfo> callUserList = new ArrayList<>();
}
