/*
 * Bridges this plugin's init, send and get requests to the Gravity Engine Android SDK. init builds
 * the SDK instance inside a UI-thread runnable, then calls initialize once per client id. It
 * records each id that initialized successfully in a string set stored through SPUtil, so a later
 * init for that id succeeds at once. Both of these paths set the isInitialized flag, and send and
 * get refuse to run until it is set. After that check, send and get pick a private helper from the
 * request's gravityType string, and each helper makes one SDK call. Most helpers report success as
 * soon as that call returns; logout, resetClientId and queryUserInfo answer from the SDK's own
 * callbacks instead.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.util.Log;

import cn.gravity.android.GEConfig;
import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;
import cn.gravity.android.LogoutCallback;
import cn.gravity.android.QueryUserInfoCallback;
import cn.gravity.android.ResetCallback;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.util.JsonUtil;
import com.lorriria.util.SPUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GravityAdapter_report extends PluginAdapter<Plugin_entry> {

    /**
     * Assigned by the runnable posted in init and used by every helper; it stays null until that
     * runnable has run.
     */
    private GravityEngineSDK gravityEngineSDKInstance;
    /**
     * Written in init or in its initialize success callback, and read by send and get, possibly on
     * other threads, hence volatile. It is never set back to false, so a later failed init leaves
     * an earlier success in force.
     */
    private volatile boolean isInitialized = false;

    private static final String TAG = "GravityEngineSDK";
    /**
     * Key under which SPUtil stores the set of client ids whose initialize call has already
     * succeeded.
     */
    private static final String KEY_USER_EXISTS = "isUserExistsGravity";
    /**
     * Also the fallback type: send and get write it into opt when gravityType is null or empty.
     */
    private static final String GRAVITY_COMMON = "track";
    /**
     * This and the remaining constants are the gravityType values matched by the case labels in
     * send and get.
     */
    private static final String GRAVITY_GET_SUPER_PROPS = "getSuperProperties";
    private static final String GRAVITY_SET_SUPER_PROPS = "setSuperProperties";
    private static final String GRAVITY_UNSET_SUPER_PROP = "unsetSuperProperty";
    private static final String GRAVITY_CLEAR_SUPER_PROPS = "clearSuperProperties";
    private static final String GRAVITY_FLUSH = "flush";
    private static final String GRAVITY_TIME_EVENT = "timeEvent";
    private static final String GRAVITY_RESET_CLIENT_ID = "resetClientId";
    private static final String GRAVITY_REGISTER = "trackRegisterEvent";
    private static final String GRAVITY_LOGIN = "login";
    private static final String GRAVITY_LOGOUT = "logout";
    private static final String GRAVITY_PAY = "trackPayEvent";
    private static final String GRAVITY_AD_SHOW = "trackAdShowEvent";
    private static final String GRAVITY_USER_SET = "user_set";
    private static final String GRAVITY_USER_SET_ONCE = "user_setOnce";
    private static final String GRAVITY_USER_APPEND = "user_append";
    private static final String GRAVITY_USER_INCREMENT = "user_increment";
    private static final String GRAVITY_USER_MAX = "user_max";
    private static final String GRAVITY_USER_MIN = "user_min";
    private static final String GRAVITY_USER_UNIQ_APPEND = "user_uniqAppend";
    private static final String GRAVITY_WITH_DRAW = "trackWithdrawEvent";
    private static final String GRAVITY_BIND_THIRD_PLATFORM = "bindTAThirdPlatform";
    private static final String GRAVITY_USER_DELETE = "user_delete";
    private static final String GRAVITY_USER_UNSET = "user_unset";
    private static final String GRAVITY_QUERY_USER_INFO = "queryUserInfo";

    public GravityAdapter_report() {
        // Fully qualified SDK entry class; apiList names the three public methods this adapter
        // exposes.
        classPath2CheckEnabled = "cn.gravity.android.GravityEngineSDK";
        name = "gravity";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("get");
        apiList.add("init");
    }

    public void init(final Activity activity, Plugin_report.Opt_init opt, final Callback<Plugin_report.Result_init> callback) {
        Log.i(TAG, "引力引擎init");

        // Activity.runOnUiThread runs this block at once when called from the UI thread and posts
        // it otherwise; the initialize call below reads the field assigned here.
        activity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // 引力引擎 初始化
                GEConfig config = GEConfig.getInstance(activity, opt.accessToken);

                // Debug mode is switched on only when requested; otherwise the config keeps the
                // mode GEConfig.getInstance gave it.
                if (opt.gravityDebug) {
                    config.setMode(GEConfig.ModeEnum.DEBUG);
                }

                gravityEngineSDKInstance = GravityEngineSDK.setupAndStart(config);
            }
        });

        // A null set from SPUtil means nothing has been stored yet, so the check starts from an
        // empty set.
        Set<String> userExistsSet = SPUtil.getInstance(activity).getStringSet(KEY_USER_EXISTS);
        if (userExistsSet == null) {
            userExistsSet = new HashSet<>();
        }
        // Copied into a final local so the anonymous callback below can add to it.
        final Set<String> finalUserExistsSet = userExistsSet;
        // Example: with a stored set {"u1"}, userClientId "u1" takes the else branch and succeeds
        // without calling initialize. With userClientId "u2", initialize is called, and on success
        // the stored set becomes {"u1","u2"}.
        if (!finalUserExistsSet.contains(opt.userClientId)) {

            // The callback may run after init has returned, so the caller's callback is the only
            // completion signal; enableSyncAttribution is passed through as the last argument.
            gravityEngineSDKInstance.initialize(opt.accessToken, opt.userClientId, opt.userClientName, opt.channel, new InitializeCallback() {
                @Override
                public void onSuccess(JSONObject sdkConfig, JSONObject userInfo) {
                    Log.d(TAG, "initialize success");

                    // Auto tracking of install, end and crash events is switched on only after
                    // initialize succeeds.
                    if (opt.gravityEnableAutoTrack) {
                        List<GravityEngineSDK.AutoTrackEventType> enableEvents = new ArrayList<>();
                        enableEvents.add(GravityEngineSDK.AutoTrackEventType.APP_INSTALL);
                        enableEvents.add(GravityEngineSDK.AutoTrackEventType.APP_END);
                        enableEvents.add(GravityEngineSDK.AutoTrackEventType.APP_CRASH);
                        gravityEngineSDKInstance.enableAutoTrack(enableEvents);
                    }

                    // The id is recorded only on success, so a failed initialize is tried again on
                    // the next init with the same id.
                    finalUserExistsSet.add(opt.userClientId);
                    SPUtil.getInstance(activity).putStringSet(KEY_USER_EXISTS, finalUserExistsSet);

                    // The flag is set before the caller is told, so a send issued from inside the
                    // success callback already passes the check.
                    isInitialized = true;
                    callback.success(new Plugin_report.Result_init(1));
                }

                @Override
                public void onFailed(String errorMessage, JSONObject sdkConfig) {
                    Log.d(TAG, "initialize failed " + errorMessage);
                    // The failure path leaves isInitialized as it was.
                    callback.fail(new Msg_report(errorMessage), new Plugin_report.Result_init(0));
                }
            }, opt.enableSyncAttribution);
        } else {
            // Known id: the instance created by the runnable above is used without calling
            // initialize again.
            isInitialized = true;
            callback.success(new Plugin_report.Result_init(1));
        }
    }

    /**
     * Every helper reached from here gets the same opt and callback, and on its normal path each
     * one answers the callback exactly once.
     */
    public void send(final Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        // Calls made before a successful init are rejected with status 0 and never reach the SDK.
        if (!isInitialized) {
            String message = "Gravity SDK not initialized, please call init first";
            Log.w(TAG, message);
            callback.fail(new Msg_report(message), new Plugin_report.Result_send(0));
            return;
        }

        // A missing type is written back into opt, so the caller's options object is changed.
        if (opt.gravityType == null || opt.gravityType.isEmpty()) {
            opt.gravityType = GRAVITY_COMMON;
        }

        Log.i(TAG, "opt.gravityTyp--> " + opt.gravityType);

        // Matching is by exact string, and a case's position in the switch does not matter. The
        // default grouped with track therefore catches every unlisted type; for example, "Track"
        // or "foo" goes to common.
        switch (opt.gravityType) {
            // 用户相关
            case GRAVITY_REGISTER:
                // 注册事件
                register(activity, opt, callback);
                break;
            case GRAVITY_LOGIN:
                // 登录
                login(activity, opt, callback);
                break;
            case GRAVITY_LOGOUT:
                // 登出
                logout(activity, opt, callback);
                break;
            case GRAVITY_RESET_CLIENT_ID:
                // 重置用户
                resetClientId(activity, opt, callback);
                break;

            //上报事件相关
            case GRAVITY_PAY:
                // 上报付费数据
                pay(activity, opt, callback);
                break;
            case GRAVITY_WITH_DRAW:
                // 上报提现数据
                withDraw(activity, opt, callback);
                break;
            case GRAVITY_AD_SHOW:
                // 上报广告相关事件
                adShow(activity, opt, callback);
                break;
            case GRAVITY_COMMON:
            default:
                // 通用事件
                common(activity, opt, callback);
                break;

            // 公共属性
            case GRAVITY_SET_SUPER_PROPS:
                // 上报公共属性
                setSuperProperties(activity, opt, callback);
                break;
            case GRAVITY_UNSET_SUPER_PROP:
                // 删除公共属性
                unsetSuperProperty(activity, opt, callback);
                break;
            case GRAVITY_CLEAR_SUPER_PROPS:
                // 清除公共属性
                clearSuperProperties(activity, opt, callback);
                break;

                // 事件时长统计
            case GRAVITY_TIME_EVENT:
                timeEvent(activity, opt, callback);
                break;
                // 刷新数据
            case GRAVITY_FLUSH:
                flush(activity, opt, callback);
                break;

                // 用户相关②
            case GRAVITY_USER_SET:
                // 设置用户属性
                user_set(activity, opt, callback);
                break;
            case GRAVITY_USER_SET_ONCE:
                // 用户属性上报（只设置一次）
                user_setOnce(activity, opt, callback);
                break;
            case GRAVITY_USER_APPEND:
                // 用户属性上报（添加列表类型值）
                user_append(activity, opt, callback);
                break;
            case GRAVITY_USER_INCREMENT:
                // 用户属性上报（数字）
                user_increment(activity, opt, callback);
                break;
            case GRAVITY_USER_MAX:
                // 用户属性上报（取最大值）
                user_max(activity, opt, callback);
                break;
            case GRAVITY_USER_MIN:
                // 用户属性上报（取最小值）
                user_min(activity, opt, callback);
                break;
            case GRAVITY_USER_UNIQ_APPEND:
                // 用户属性上报（添加唯一列表type值）
                user_uniqAppend(activity, opt, callback);
                break;
            case GRAVITY_USER_DELETE:
                // 删除用户属性
                user_delete(activity, opt, callback);
                break;
            case GRAVITY_USER_UNSET:
                // 删除当前用户的指定属性
                user_unset(activity, opt, callback);
                break;

            //第三方相关
            case GRAVITY_BIND_THIRD_PLATFORM:
                //绑定ta账号id
                bindTAThirdPlatform(activity, opt, callback);
                break;
        }
    }

    /**
     * Reads values back from the SDK; each result carries the type, a message, 1 or 0, and the
     * returned JSON or an empty string.
     */
    public void get(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        if (!isInitialized) {
            String message = "Gravity SDK not initialized, please call init first";
            Log.w(TAG, message);
            callback.fail(new Msg_report(message), new Plugin_report.Result_get(GRAVITY_COMMON,message,0,""));
            return;
        }

        // A null or empty type becomes track, which has no case here, so such a request ends in
        // the default error branch.
        if (opt.gravityType == null || opt.gravityType.isEmpty()) {
            opt.gravityType = GRAVITY_COMMON;
        }
        switch (opt.gravityType) {
            case GRAVITY_GET_SUPER_PROPS:
                getSuperProperties(activity, opt, callback);
                break;

            case GRAVITY_QUERY_USER_INFO:
                // 查询用户属性
                queryUserInfo(activity, opt, callback);
                break;

            // Any other type, including the track fallback, fails without touching the SDK.
            default:
                String message = "gravity 'get' type error";
                Log.e(TAG, message);
                callback.fail(new Msg_report(message), new Plugin_report.Result_get(GRAVITY_COMMON,message,0,""));
                break;
        }
    }

    /**
     * 登录
     */
    private void login(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Only userClientId is used, and success is reported as soon as the call returns.
        gravityEngineSDKInstance.login(opt.userClientId);
        callback.success(new Plugin_report.Result_send(1));
    }

    /**
     * 登出
     */
    private void logout(Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        // Completion comes from onFinish, so the caller hears back only after the SDK finishes
        // logging out; this path never reports a failure.
        gravityEngineSDKInstance.logout(new LogoutCallback() {
            @Override
            public void onFinish() {
                // 登出之后调用
                callback.success(new Plugin_report.Result_send(1));
            }
        });
    }

    /**
     * 注册事件
     */
    private void register(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Nothing is taken from opt.
        gravityEngineSDKInstance.trackRegisterEvent();
        callback.success(new Plugin_report.Result_send(1));
    }

    /**
     * 上报付费信息
     */
    private void pay(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // All five arguments come from gravityPaymentInfo, which must be present for this type;
        // withDraw passes the same fields to its own SDK call.
        gravityEngineSDKInstance.trackPayEvent(opt.gravityPaymentInfo.payAmount, opt.gravityPaymentInfo.payType, opt.gravityPaymentInfo.orderId, opt.gravityPaymentInfo.payReason, opt.gravityPaymentInfo.payMethod);
        callback.success(new Plugin_report.Result_send(1));
    }

    /**
     * 上报广告相关事件
     */
    private void adShow(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // The six ad arguments all come from gravityAdInfo, which must be present for this type.
        gravityEngineSDKInstance.trackAdShowEvent(opt.gravityAdInfo.adUnionType, opt.gravityAdInfo.adPlacementId,  opt.gravityAdInfo.adSourceId,  opt.gravityAdInfo.adType,  opt.gravityAdInfo.adnType,  opt.gravityAdInfo.ecpm);
        callback.success(new Plugin_report.Result_send(1));
    }

    /**
     * 通用事件
     */
    private void common(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // If the parameter is present, JsonUtil.jsonToJSONObject converts it and it is sent with
        // the event name. For example, a null or empty gravityCommonParam sends only
        // gravityCommonName.
        if (opt.gravityCommonParam == null || opt.gravityCommonParam.isEmpty()) {
            // 没有带属性
            gravityEngineSDKInstance.track(opt.gravityCommonName);
        } else {
            // 带属性的事件
            gravityEngineSDKInstance.track(opt.gravityCommonName, JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        }
        callback.success(new Plugin_report.Result_send(1));
    }

    // 重置用户
    private void resetClientId(Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        // Both accessToken and userClientId come from opt. The result is reported from the SDK
        // callback, and a failure passes the SDK's message on with status 0.
        gravityEngineSDKInstance.resetClientId(opt.accessToken, opt.userClientId, new ResetCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "reset client id success");
                callback.success(new Plugin_report.Result_send(1));
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.d(TAG, "reset client id failed " + errorMessage);
                callback.fail(new Msg_report(errorMessage), new Plugin_report.Result_send(0));
            }
        });
    }


    // 上报提现信息
    private void withDraw(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.trackWithdrawEvent(opt.gravityPaymentInfo.payAmount, opt.gravityPaymentInfo.payType, opt.gravityPaymentInfo.orderId , opt.gravityPaymentInfo.payReason , opt.gravityPaymentInfo.payMethod);
        callback.success(new Plugin_report.Result_send(1));
    }

    // 上报公共属性
    private void setSuperProperties(Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        // Unlike common, there is no empty check here: gravityCommonParam goes straight to
        // JsonUtil.jsonToJSONObject.
        gravityEngineSDKInstance.setSuperProperties(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }
    // 删除公共属性
    private void unsetSuperProperty(Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        // gravityCommonName is the single property name removed.
        gravityEngineSDKInstance.unsetSuperProperty(opt.gravityCommonName);
        callback.success(new Plugin_report.Result_send(1));
    }
    // 清除公共属性
    private void clearSuperProperties(Activity activity, Plugin_report.Opt_send opt, final Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.clearSuperProperties();
        callback.success(new Plugin_report.Result_send(1));
    }
    // 公共属性
    private void getSuperProperties(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        // A null return is the only failure here; the fail message is the string "0", and the
        // result holds a fixed explanation and empty data.
        JSONObject superProperties = gravityEngineSDKInstance.getSuperProperties();
        if (superProperties != null) {
            //成功
            callback.success(new Plugin_report.Result_get(GRAVITY_GET_SUPER_PROPS,"",1, superProperties));
        }else{
            //失败
            callback.fail(new Msg_report(String.valueOf(0)),new Plugin_report.Result_get(GRAVITY_GET_SUPER_PROPS,"getSuperProperties() return null!",0, ""));
        }
    }

    // 事件时长统计
    private void timeEvent(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Timing starts for the event named by gravityCommonName.
        gravityEngineSDKInstance.timeEvent(opt.gravityCommonName);
        callback.success(new Plugin_report.Result_send(1));
    }

    // 刷新数据
    private void flush(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Nothing is taken from opt.
        gravityEngineSDKInstance.flush();
        callback.success(new Plugin_report.Result_send(1));
    }

    // 设置用户属性
    private void user_set(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Like user_setOnce, user_append and user_uniqAppend, this takes its properties from
        // gravityCommonParam converted to a JSONObject.
        gravityEngineSDKInstance.user_set(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（只设置一次）
    private void user_setOnce(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_setOnce(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（数字）
    private void user_increment(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // gravityCommonName names the property and gravityCommonNum is the value; user_max and
        // user_min use the same pair.
        gravityEngineSDKInstance.user_increment(opt.gravityCommonName,opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（取最大值）
    private void user_max(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {

        gravityEngineSDKInstance.user_max(opt.gravityCommonName,opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（取最小值）
    private void user_min(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_min(opt.gravityCommonName,opt.gravityCommonNum);
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（添加列表类型值）
    private void user_append(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_append(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    // 用户属性上报（添加唯一列表type值）
    private void user_uniqAppend(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        gravityEngineSDKInstance.user_uniqAppend(JsonUtil.jsonToJSONObject(opt.gravityCommonParam));
        callback.success(new Plugin_report.Result_send(1));
    }

    // 删除当前用户的指定属性
    private void user_unset(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Only one property can be removed per request, so the name is wrapped in a one-element
        // array.
        gravityEngineSDKInstance.user_unset(new String[]{opt.gravityCommonName});
        callback.success(new Plugin_report.Result_send(1));
    }
    // 删除用户属性
    private void user_delete(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Nothing is taken from opt.
        gravityEngineSDKInstance.user_delete();
        callback.success(new Plugin_report.Result_send(1));
    }

    //绑定ta账号id
    private void bindTAThirdPlatform(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // Both ids are passed from opt as given.
        gravityEngineSDKInstance.bindTAThirdPlatform(opt.currentUserTaAccountId,opt.currentUserTaDistinctId);
        callback.success(new Plugin_report.Result_send(1));
    }
    // 查询用户属性
    private void queryUserInfo(Activity activity, Plugin_report.Opt_get opt, final Callback<Plugin_report.Result_get> callback) {
        // Uses the access token from the get options. On success the SDK's JSONObject becomes the
        // result data; on failure the SDK message is passed on with empty data.
        gravityEngineSDKInstance.queryUserInfo(opt.accessToken, new QueryUserInfoCallback() {
            @Override
            public void onSuccess(JSONObject userInfo) {
                Log.d(TAG, "user info is " + userInfo.toString());
                callback.success(new Plugin_report.Result_get(GRAVITY_QUERY_USER_INFO,"",1, userInfo));
            }

            @Override
            public void onFailed(String errorMessage) {
                Log.d(TAG, "query user failed");
                callback.fail(new Msg_report(errorMessage), new Plugin_report.Result_get(GRAVITY_QUERY_USER_INFO,errorMessage,0, ""));
            }
        });
    }

}
