// Stand-in for Zego ZIM (im.zego.zim, the Zego in-app chat and call-invitation SDK), not served by the registry.
// There is no Zego server here: a login succeeds only with the token a test has set (setTestToken),
// otherwise it fails with TOKEN_INVALID; invitations need a login; an invitation can be received
// only through receiveCallInvitation (a test's call), which announces it to the event handler.
package im.zego.zim;

import android.app.Application;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import im.zego.zim.callback.ZIMCallbacks;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMAppConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInvitationSentInfo;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;

public class ZIM {
    private static ZIM instance;
    private static String testToken;

    public final ZIMAppConfig config;
    private ZIMEventHandler eventHandler;
    private ZIMUserInfo user;
    private int nextCall = 1;
    /** Sent invitations: callID -> invitees. */
    public final HashMap<String, List<String>> sentCalls = new HashMap<>();
    /** Received invitations: callID -> inviter. */
    public final HashMap<String, String> receivedCalls = new HashMap<>();

    private ZIM(ZIMAppConfig config) {
        this.config = config;
    }

    /** Test hook: the token the server accepts (null: every login fails). */
    public static void setTestToken(String token) {
        testToken = token;
    }

    public static ZIM create(ZIMAppConfig config, Application application) {
        instance = new ZIM(config);
        return instance;
    }

    public static ZIM getInstance() {
        return instance;
    }

    public void setEventHandler(ZIMEventHandler handler) {
        this.eventHandler = handler;
    }

    private static ZIMError ok() {
        return new ZIMError();
    }

    public void login(ZIMUserInfo userInfo, String token, ZIMCallbacks.LoggedIn callback) {
        if (userInfo == null || TextUtils.isEmpty(userInfo.userID)) {
            callback.onLoggedIn(new ZIMError(ZIMErrorCode.PARAM_INVALID, "userID is empty"));
            return;
        }
        if (testToken == null || !testToken.equals(token)) {
            callback.onLoggedIn(new ZIMError(ZIMErrorCode.TOKEN_INVALID, "token invalid"));
            return;
        }
        user = userInfo;
        if (eventHandler != null) {
            // Only CONNECTED is announced, and it happens synchronously inside login; the real SDK
            // reports CONNECTING first and answers asynchronously.
            eventHandler.onConnectionStateChanged(this, ZIMConnectionState.CONNECTED, ZIMConnectionEvent.SUCCESS, new JSONObject());
        }
        callback.onLoggedIn(ok());
    }

    public void logout() {
        if (user == null) return;
        user = null;
        if (eventHandler != null) {
            eventHandler.onConnectionStateChanged(this, ZIMConnectionState.DISCONNECTED, ZIMConnectionEvent.SUCCESS, new JSONObject());
        }
    }

    public void destroy() {
        user = null;
        eventHandler = null;
        if (instance == this) instance = null;
    }

    public void renewToken(String token, ZIMCallbacks.TokenRenewed callback) {
        if (user == null) {
            callback.onTokenRenewed(token, new ZIMError(ZIMErrorCode.NOT_LOGGED_IN, "not logged in"));
        } else if (TextUtils.isEmpty(token)) {
            callback.onTokenRenewed(token, new ZIMError(ZIMErrorCode.TOKEN_INVALID, "token invalid"));
        } else {
            callback.onTokenRenewed(token, ok());
        }
    }

    public void callInvite(List<String> invitees, ZIMCallInviteConfig config, ZIMCallbacks.CallInvitationSent callback) {
        ZIMCallInvitationSentInfo info = new ZIMCallInvitationSentInfo();
        info.timeout = config == null ? 0 : config.timeout;
        if (user == null) {
            callback.onCallInvitationSent("", info, new ZIMError(ZIMErrorCode.NOT_LOGGED_IN, "not logged in"));
            return;
        }
        if (invitees == null || invitees.isEmpty() || invitees.contains(null)) {
            callback.onCallInvitationSent("", info, new ZIMError(ZIMErrorCode.PARAM_INVALID, "invitees are empty"));
            return;
        }
        // IDs come from a counter on this instance, so each create starts again at call-1, call-2
        // and so on; the real service assigns call IDs itself.
        String callID = "call-" + (nextCall++);
        sentCalls.put(callID, new ArrayList<>(invitees));
        callback.onCallInvitationSent(callID, info, ok());
    }

    public void callCancel(List<String> invitees, String callID, ZIMCallCancelConfig config, ZIMCallbacks.CallCancelSent callback) {
        if (user == null) {
            callback.onCallCancelSent(callID, new ArrayList<String>(), new ZIMError(ZIMErrorCode.NOT_LOGGED_IN, "not logged in"));
        } else if (sentCalls.remove(callID) == null) {
            callback.onCallCancelSent(callID, new ArrayList<String>(), new ZIMError(ZIMErrorCode.CALL_NOT_EXIST, "call not exist"));
        } else {
            callback.onCallCancelSent(callID, new ArrayList<String>(), ok());
        }
    }

    public void callAccept(String callID, ZIMCallAcceptConfig config, ZIMCallbacks.CallAcceptanceSent callback) {
        // Accept and reject both ignore their config and only remove the call from receivedCalls.
        answer(callID, callback == null ? null : (id, error) -> callback.onCallAcceptanceSent(id, error));
    }

    public void callReject(String callID, ZIMCallRejectConfig config, ZIMCallbacks.CallRejectionSent callback) {
        answer(callID, callback == null ? null : (id, error) -> callback.onCallRejectionSent(id, error));
    }

    private void answer(String callID, ZIMCallbacks.CallAcceptanceSent callback) {
        ZIMError error;
        if (user == null) {
            error = new ZIMError(ZIMErrorCode.NOT_LOGGED_IN, "not logged in");
        } else if (receivedCalls.remove(callID) == null) {
            error = new ZIMError(ZIMErrorCode.CALL_NOT_EXIST, "call not exist");
        } else {
            error = ok();
        }
        if (callback != null) callback.onCallAcceptanceSent(callID, error);
    }

    /** Test hook: an invitation arrives from another user and is announced to the event handler. */
    public void receiveCallInvitation(String callID, String inviter, String extendedData) {
        receivedCalls.put(callID, inviter);
        if (eventHandler != null) {
            ZIMCallInvitationReceivedInfo info = new ZIMCallInvitationReceivedInfo();
            info.inviter = inviter;
            info.extendedData = extendedData;
            eventHandler.onCallInvitationReceived(this, info, callID);
        }
    }
}
