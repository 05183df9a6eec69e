// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry:
// the answers of its calls (one interface per call, each taking the call's ZIMError last).
package im.zego.zim.callback;

import java.util.ArrayList;

import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMError;

public final class ZIMCallbacks {
    private ZIMCallbacks() {
    }

    public interface LoggedIn {
        void onLoggedIn(ZIMError errorInfo);
    }

    public interface TokenRenewed {
        void onTokenRenewed(String token, ZIMError errorInfo);
    }

    public interface CallInvitationSent {
        void onCallInvitationSent(String callID, ZIMCallInvitationSentInfo info, ZIMError errorInfo);
    }

    public interface CallAcceptanceSent {
        void onCallAcceptanceSent(String callID, ZIMError errorInfo);
    }

    public interface CallRejectionSent {
        void onCallRejectionSent(String callID, ZIMError errorInfo);
    }

    public interface CallCancelSent {
        void onCallCancelSent(String callID, ArrayList<String> errorInvitees, ZIMError errorInfo);
    }
}
