// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry:
// the events the SDK announces; each does nothing unless overridden.
package im.zego.zim.callback;

import org.json.JSONObject;

import im.zego.zim.ZIM;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallUserStateChangeInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;

public abstract class ZIMEventHandler {
    public void onTokenWillExpire(ZIM zim, int second) {
    }

    public void onCallUserStateChanged(ZIM zim, ZIMCallUserStateChangeInfo info, String callID) {
    }

    public void onCallInvitationTimeout(ZIM zim, String callID) {
    }

    public void onCallInvitationReceived(ZIM zim, ZIMCallInvitationReceivedInfo info, String callID) {
    }

    public void onCallInvitationCancelled(ZIM zim, ZIMCallInvitationCancelledInfo info, String callID) {
    }

    public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event, JSONObject extendedData) {
    }
}
