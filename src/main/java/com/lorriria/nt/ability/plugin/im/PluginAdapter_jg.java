/*
 * Bridges the im plugin's calls onto one ZIM client. doInit creates the instance and installs a
 * single event handler; after that, login, the four invitation calls and renewToken drive that
 * instance and answer through the caller's Callback. Every outcome, failures included, is
 * delivered through callback.success with status 1 or 0, a message and, where the SDK gave one,
 * its numeric error code. SDK events are copied into HashMaps and passed to emit under the same
 * names as the handler methods. All methods share the zim field and the isInited flag, and destroy
 * clears both so that init can run again.
 */
package com.lorriria.nt.ability.plugin.im;

import android.app.Activity;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_acceptInvitation;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_cancelInvitation;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_destroy;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_init;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_login;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_logout;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_rejectInvitation;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_renewToken;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Opt_sendInvitation;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Result_common;
import com.lorriria.nt.ability.plugin.im.Plugin_im.Result_sendInvitation;

import im.zego.zim.ZIM;
import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.entity.ZIMAppConfig;
import im.zego.zim.entity.ZIMCallAcceptConfig;
import im.zego.zim.entity.ZIMCallCancelConfig;
import im.zego.zim.entity.ZIMCallInvitationCancelledInfo;
import im.zego.zim.entity.ZIMCallInvitationReceivedInfo;
import im.zego.zim.entity.ZIMCallInviteConfig;
import im.zego.zim.entity.ZIMCallRejectConfig;
import im.zego.zim.entity.ZIMCallUserInfo;
import im.zego.zim.entity.ZIMCallUserStateChangeInfo;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMPushConfig;
import im.zego.zim.entity.ZIMUserInfo;
import im.zego.zim.enums.ZIMConnectionEvent;
import im.zego.zim.enums.ZIMConnectionState;
import im.zego.zim.enums.ZIMErrorCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PluginAdapter_jg extends PluginAdapter<Plugin_im> {
    private static final String TAG = "PluginAdapter_jgim";
    private static final boolean ENABLE_LOG = true;

    // 错误码常量
    private static final int ERROR_NOT_INITIALIZED = -111;
    private static final String MSG_NOT_INITIALIZED = "ZIM not initialized";
    /**
     * Used only by logout, whose guard checks just that a ZIM instance exists.
     */
    private static final String MSG_NOT_LOGGED_IN = "ZIM not initialized or not logged in";

    // 返回状态常量
    private static final int STATUS_SUCCESS = 1;
    private static final int STATUS_FAILED = 0;

    /**
     * Set by doInit and set back to null by destroy. login, logout and destroy guard on this being
     * non-null, while the invitation calls and renewToken guard on isInited instead.
     */
    private ZIM zim;
    /**
     * Becomes true only after doInit has created zim and registered the handler, so a true value
     * means zim can be dereferenced.
     */
    private boolean isInited = false;

    /**
     * Lists the same nine API names that Plugin_im declares, each backed by a public method below
     * with the same name.
     */
    public PluginAdapter_jg() {
        name = "jg";
        version = "1.0.0";
        apiList.add("init");
        apiList.add("login");
        apiList.add("logout");
        apiList.add("destroy");
        apiList.add("sendInvitation");
        apiList.add("acceptInvitation");
        apiList.add("rejectInvitation");
        apiList.add("cancelInvitation");
        apiList.add("renewToken");
    }

    /**
     * ENABLE_LOG is a compile-time constant, so setting it to false turns every log call into a
     * no-op.
     */
    private static void log(String msg) {
        if (ENABLE_LOG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * If isInited is already true, the call reports success without creating a second instance. A
     * null or non-numeric appID makes Long.parseLong throw NumberFormatException before the
     * callback is reached.
     */
    private void doInit(Activity activity, Opt_init opt, Callback<Result_common> callback) {
        if (isInited) {
            log("Already Initializing ZIM SDK, return");
            callback.success(new Result_common(STATUS_SUCCESS, ""));
            return;
        }

        log("Initializing ZIM SDK: appID = " + opt.appID);

        ZIMAppConfig zimAppConfig = new ZIMAppConfig();
        zimAppConfig.appID = Long.parseLong(opt.appID);
        zimAppConfig.appSign = opt.appSign;
        // Passes the Application rather than the Activity, so the client is not tied to the
        // lifetime of the calling screen.
        this.zim = ZIM.create(zimAppConfig, activity.getApplication());

        // Must come after ZIM.create, because registerInvitationListener calls setEventHandler on
        // the zim field.
        registerInvitationListener();
        // 先返回result
        callback.success(new Result_common(STATUS_SUCCESS, ""));
        isInited = true;
    }

    /**
     * Installs one handler that forwards six events. Each override builds a fresh map and calls
     * emit; events not overridden here are not forwarded.
     */
    private void registerInvitationListener() {
        zim.setEventHandler(new ZIMEventHandler() {


            @Override
            public void onTokenWillExpire(ZIM zim, int second) {
                HashMap<String, Object> result = new HashMap<>();
                // The seconds value is stored as a boxed Integer, not converted to a string.
                result.put("remainTimeInSecond", second);
                emit("onTokenWillExpire", result);
            }

            @Override
            public void onCallUserStateChanged(ZIM zim, ZIMCallUserStateChangeInfo info, String callID) {
                HashMap<String, Object> result = new HashMap<>();
                // 添加callID
                result.put("callID", callID);

                // 处理用户状态信息
                if (info != null && info.callUserList != null) {
                    ArrayList<HashMap<String, String>> userList = new ArrayList<>();
                    for (ZIMCallUserInfo userInfo : info.callUserList) {
                        HashMap<String, String> user = new HashMap<>();
                        user.put("userID", userInfo.userID);
                        // The state enum is sent as its numeric value in string form, for example
                        // a value of 2 becomes "2".
                        user.put("state",  String.valueOf(userInfo.state.value()));
                        userList.add(user);
                    }
                    result.put("userList", userList);
                }

                emit("onCallUserStateChanged", result);
            }

            @Override
            public void onCallInvitationTimeout(ZIM zim, String callID) {
                HashMap<String, Object> result = new HashMap<>();
                // 添加callID
                result.put("callID", callID);
                emit("onCallInvitationTimeout", result);
            }

            @Override
            public void onCallInvitationReceived(ZIM zim, ZIMCallInvitationReceivedInfo info, String callID) {
                HashMap<String, Object> result = new HashMap<>();
                // 添加callID
                result.put("callID", callID);
                // 处理邀请接收信息
                if (info != null) {
                    result.put("inviterUserID", info.inviter);
                    result.put("data", info.extendedData);
                }
                emit("onCallInvitationReceived", result);
            }

            @Override
            public void onCallInvitationCancelled(ZIM zim, ZIMCallInvitationCancelledInfo info, String callID) {
                HashMap<String, Object> result = new HashMap<>();
                // 添加callID
                result.put("callID", callID);
                // 处理邀请取消信息
                if (info != null) {
                    result.put("inviterUserID", info.inviter);
                    result.put("data", info.extendedData);
                }
                emit("onCallInvitationCancelled", result);
            }

            @Override
            public void onConnectionStateChanged(ZIM zim, ZIMConnectionState state, ZIMConnectionEvent event,
                    JSONObject extendedData) {
                HashMap<String, Object> result = new HashMap<>();
                // Both values are sent as enum constant names, not as numeric codes.
                result.put("connectionState", state.name());
                result.put("connectionEvent", event.name());
                emit("onConnectionStateChanged", result);
            }

        });
    }

    public void init(Activity activity, Opt_init opt, Callback<Result_common> callback) {
        doInit(activity, opt, callback);
    }

    public void sendInvitation(Activity activity, Opt_sendInvitation opt, Callback<Result_sendInvitation> callback) {
        if (!isInited) {
            log(MSG_NOT_INITIALIZED);
            // Failed result with an empty callID, because no call was created.
            callback.success(new Result_sendInvitation(STATUS_FAILED, "", MSG_NOT_INITIALIZED,
                    ERROR_NOT_INITIALIZED));
            return;
        }

        log("Sending invitation to: " + opt.inviteeUserID);

        // The SDK takes a list, but only the single opt.inviteeUserID is invited.
        List<String> inviteeUserIDList = new ArrayList<>();
        inviteeUserIDList.add(opt.inviteeUserID);

        ZIMCallInviteConfig zimCallInviteConfig = new ZIMCallInviteConfig();
        // A null inviteTimeout falls back to 200. Any other value is unboxed as given, including 0
        // or a negative number.
        zimCallInviteConfig.timeout = opt.inviteTimeout == null ? 200 : opt.inviteTimeout;
        // A push config is always attached, even when all three push fields are null.
        ZIMPushConfig zimPushConfig = new ZIMPushConfig();
        zimPushConfig.title = opt.pushTitle;
        zimPushConfig.content = opt.pushContent;
        zimPushConfig.payload = opt.pushPayload;
        zimCallInviteConfig.extendedData = opt.data;
        zimCallInviteConfig.pushConfig = zimPushConfig;

        zim.callInvite(
                inviteeUserIDList, zimCallInviteConfig,
                (callID, info, zimError) -> {
                    // A null error, or an error whose code is SUCCESS, counts as success. On
                    // failure, the callID the SDK returned is still passed back along with the
                    // formatted message and numeric code.
                    if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                        log("Failed to send invitation: " + zimErrorString(zimError));
                        callback.success(new Result_sendInvitation(STATUS_FAILED, callID, zimErrorString(zimError),
                                zimError.code.value()));
                        return;
                    }
                    log("Invitation sent successfully: callID" + callID);
                    // The two-argument constructor sets msg to "" and leaves errorCode at 0.
                    callback.success(new Result_sendInvitation(STATUS_SUCCESS, callID));
                });
    }

    public void acceptInvitation(Activity activity, Opt_acceptInvitation opt, Callback<Result_common> callback) {
        if (!isInited) {
            log(MSG_NOT_INITIALIZED);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED, ERROR_NOT_INITIALIZED));
            return;
        }

        // 使用 SDK 提供的 API 执行接受邀请的操作
        log("Accepting invitation: " + opt.callID);

        ZIMCallAcceptConfig zimCallAcceptConfig = new ZIMCallAcceptConfig();
        zimCallAcceptConfig.extendedData = opt.data;

        zim.callAccept(
                opt.callID, zimCallAcceptConfig,
                (callID, zimError) -> {
                    if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                        log("Failed to accept invitation: " + zimErrorString(zimError));
                        callback.success(new Result_common(STATUS_FAILED, zimErrorString(zimError), zimError.code.value()));
                        return;
                    }
                    log("Invitation accepted successfully");
                    callback.success(new Result_common(STATUS_SUCCESS, ""));
                });
    }

    public void rejectInvitation(Activity activity, Opt_rejectInvitation opt, Callback<Result_common> callback) {
        if (!isInited) {
            log(MSG_NOT_INITIALIZED);
            // This guard returns errorCode 0, unlike the same guard in acceptInvitation.
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED));
            return;
        }

        log("Rejecting invitation: " + opt.callID);

        ZIMCallRejectConfig zimCallRejectConfig = new ZIMCallRejectConfig();
        zimCallRejectConfig.extendedData = opt.data;

        zim.callReject(
                opt.callID,
                zimCallRejectConfig,
                (callID, zimError) -> {
                    if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                        log("Failed to reject invitation: " + zimErrorString(zimError));
                        callback.success(
                                new Result_common(STATUS_FAILED, zimErrorString(zimError), zimError.code.value()));
                        return;
                    }
                    log("Invitation rejected successfully");
                    callback.success(new Result_common(STATUS_SUCCESS, ""));
                });
    }

    public void cancelInvitation(Activity activity, Opt_cancelInvitation opt, Callback<Result_common> callback) {
        if (!isInited) {
            log(MSG_NOT_INITIALIZED);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED));
            return;
        }

        // Only the one opt.inviteeUserID is cancelled under opt.callID.
        List<String> invitees = new ArrayList<>();
        invitees.add(opt.inviteeUserID);
        log("Cancelling invitation: " + opt.inviteeUserID);

        ZIMCallCancelConfig zimCallCancelConfig = new ZIMCallCancelConfig();
        zimCallCancelConfig.extendedData = opt.data;

        zim.callCancel(
                invitees, opt.callID, zimCallCancelConfig, (callID, errorUserList, zimError) -> {
                    if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                        log("Failed to cancel invitation: " + zimErrorString(zimError));
                        callback.success(
                                new Result_common(STATUS_FAILED, zimErrorString(zimError), zimError.code.value()));
                        return;
                    }
                    log("Invitation cancelled successfully");
                    callback.success(new Result_common(STATUS_SUCCESS, ""));
                });
    }

    public void login(Activity activity, Opt_login opt, Callback<Result_common> callback) {
        // Checks only that an instance exists, not isInited.
        if (zim == null) {
            log(MSG_NOT_INITIALIZED);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED));
            return;
        }

        ZIMUserInfo zimUserInfo = new ZIMUserInfo();
        zimUserInfo.userID = opt.userID;
        zimUserInfo.userName = opt.userName;

        // The token is sent together with the user info, and the outcome is decided by the same
        // zimError test used by the other calls.
        zim.login(zimUserInfo, opt.token, (zimError) -> {
            if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                log("ZIM login failed: " + zimErrorString(zimError));
                callback.success(new Result_common(STATUS_FAILED, zimErrorString(zimError), zimError.code.value()));
                return;
            }
            log("ZIM login success");
            callback.success(new Result_common(STATUS_SUCCESS, ""));
        });
    }

    public void logout(Activity activity, Opt_logout opt, Callback<Result_common> callback) {
        if (zim == null) {
            log(MSG_NOT_LOGGED_IN);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_LOGGED_IN));
            return;
        }
        // zim.logout() takes no callback here, so success is reported as soon as the call returns.
        // A thrown exception's message becomes msg.
        try {
            zim.logout();
            log("ZIM logout success");
            callback.success(new Result_common(STATUS_SUCCESS, ""));
        } catch (Exception e) {
            log("ZIM logout failed: " + e.getMessage());
            callback.success(new Result_common(STATUS_FAILED, e.getMessage()));
        }
    }

    public void destroy(Activity activity, Opt_destroy opt, Callback<Result_common> callback) {
        if (zim == null) {
            log(MSG_NOT_INITIALIZED);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED));
            return;
        }
        // zim and isInited are reset only if destroy returns without throwing; on an exception
        // both keep their old values.
        try {
            zim.destroy();
            zim = null;
            isInited = false;
            log("ZIM destroyed successfully");
            callback.success(new Result_common(STATUS_SUCCESS, ""));
        } catch (Exception e) {
            log("Failed to destroy ZIM: " + e.getMessage());
            callback.success(new Result_common(STATUS_FAILED, e.getMessage()));
        }
    }

    public void renewToken(Activity activity, Opt_renewToken opt, Callback<Result_common> callback) {
        if (!isInited) {
            log(MSG_NOT_INITIALIZED);
            callback.success(new Result_common(STATUS_FAILED, MSG_NOT_INITIALIZED));
            return;
        }

        log("Renewing token");

        // The token value the SDK passes back to the callback is not returned to the caller.
        zim.renewToken(
                opt.token,
                (token, zimError) -> {
                    if (zimError != null && zimError.code != ZIMErrorCode.SUCCESS) {
                        log("Failed to renew token: " + zimErrorString(zimError));
                        callback.success(
                                new Result_common(STATUS_FAILED, zimErrorString(zimError), zimError.code.value()));
                        return;
                    }
                    log("Token renewed successfully");
                    callback.success(new Result_common(STATUS_SUCCESS, ""));
                });
    }

    /**
     * 获取 ZIMError 的字符串描述
     */
    private String zimErrorString(ZIMError zimError) {
        // Expects a non-null error with a non-null code, which every caller ensures before calling
        // it. For example, code 5 with message abc gives ZIMError{code=5, message='abc'}.
        return "ZIMError{" + "code=" + zimError.code.value() + ", message='" + zimError.message + '\'' + '}';
    }
}
