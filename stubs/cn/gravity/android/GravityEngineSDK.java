// Stand-in for the Gravity Engine SDK (cn.gravity.android), not served by the registry. Plain: every
// call is recorded in `calls` (method name and arguments) so a run can read it back; initialize,
// reset and logout answer at once as accepted, super properties are kept, and a user query
// answers an empty user.
package cn.gravity.android;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GravityEngineSDK {
    public enum AutoTrackEventType { APP_START, APP_END, APP_INSTALL, APP_CRASH, APP_VIEW_SCREEN }

    /** Every call: {method, arg1, arg2, ...}. */
    public static final ArrayList<Object[]> calls = new ArrayList<>();

    public final GEConfig config;
    private JSONObject superProperties = new JSONObject();

    private GravityEngineSDK(GEConfig config) {
        this.config = config;
    }

    public static GravityEngineSDK setupAndStart(GEConfig config) {
        calls.add(new Object[]{"setupAndStart", config.accessToken});
        return new GravityEngineSDK(config);
    }

    private void record(String method, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = method;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    public void initialize(String accessToken, String clientId, String clientName, String channel,
                           InitializeCallback callback, boolean enableSyncAttribution) {
        record("initialize", accessToken, clientId, clientName, channel, enableSyncAttribution);
        // In this stub the callback runs at once on the calling thread with empty config and user
        // objects, and onFailed is never called; the real SDK contacts its server first.
        if (callback != null) callback.onSuccess(new JSONObject(), new JSONObject());
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        record("enableAutoTrack", eventTypes);
    }

    public void track(String eventName) {
        record("track", eventName);
    }

    public void track(String eventName, JSONObject properties) {
        record("track", eventName, properties);
    }

    public void login(String accountId) {
        record("login", accountId);
    }

    public void logout(LogoutCallback callback) {
        record("logout");
        if (callback != null) callback.onFinish();
    }

    public void trackRegisterEvent() {
        record("trackRegisterEvent");
    }

    public void trackPayEvent(int payAmount, String payType, String orderId, String payReason, String payMethod) {
        record("trackPayEvent", payAmount, payType, orderId, payReason, payMethod);
    }

    public void trackWithdrawEvent(int payAmount, String payType, String orderId, String payReason, String payMethod) {
        record("trackWithdrawEvent", payAmount, payType, orderId, payReason, payMethod);
    }

    public void trackAdShowEvent(String adUnionType, String adPlacementId, String adSourceId, String adType,
                                 String adnType, double ecpm) {
        record("trackAdShowEvent", adUnionType, adPlacementId, adSourceId, adType, adnType, ecpm);
    }

    public void resetClientId(String accessToken, String clientId, ResetCallback callback) {
        record("resetClientId", accessToken, clientId);
        if (callback != null) callback.onSuccess();
    }

    public void setSuperProperties(JSONObject properties) {
        record("setSuperProperties", properties);
        if (properties == null) return;
        try {
            for (java.util.Iterator<String> it = properties.keys(); it.hasNext(); ) {
                String key = it.next();
                superProperties.put(key, properties.get(key));
            }
        } catch (Exception ignored) {
        }
    }

    public void unsetSuperProperty(String name) {
        record("unsetSuperProperty", name);
        superProperties.remove(name);
    }

    public void clearSuperProperties() {
        record("clearSuperProperties");
        superProperties = new JSONObject();
    }

    public JSONObject getSuperProperties() {
        return superProperties;
    }

    public void timeEvent(String eventName) {
        record("timeEvent", eventName);
    }

    public void flush() {
        record("flush");
    }

    public void user_set(JSONObject properties) {
        record("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        record("user_setOnce", properties);
    }

    public void user_increment(String name, Number value) {
        record("user_increment", name, value);
    }

    public void user_max(String name, Number value) {
        record("user_max", name, value);
    }

    public void user_min(String name, Number value) {
        record("user_min", name, value);
    }

    public void user_append(JSONObject properties) {
        record("user_append", properties);
    }

    public void user_uniqAppend(JSONObject properties) {
        record("user_uniqAppend", properties);
    }

    public void user_unset(String... names) {
        record("user_unset", Arrays.asList(names));
    }

    public void user_delete() {
        record("user_delete");
    }

    public void bindTAThirdPlatform(String taAccountId, String taDistinctId) {
        record("bindTAThirdPlatform", taAccountId, taDistinctId);
    }

    public void queryUserInfo(String accessToken, QueryUserInfoCallback callback) {
        record("queryUserInfo", accessToken);
        if (callback != null) callback.onSuccess(new JSONObject());
    }
}
