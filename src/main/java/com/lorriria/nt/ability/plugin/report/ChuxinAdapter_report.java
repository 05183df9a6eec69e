/*
 * Routes send to GDSDK calls chosen by opt.eventType. "chooseRole" saves a role id, name and
 * level, and "createRole" saves a new role id and name. Any other type sends a custom event whose
 * customValue is first converted to a map. The call goes through GDSDKManager.executeWithSDK, with
 * startReport as the action to run and Msg_report's constructor passed as a function reference.
 * Each missing required field ends in callback.fail with a message naming it, and every callback
 * use checks for a null callback.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.ttgame.tob.common.host.api.GBCommonSDK;
import com.gd.sdk.GDSDK;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.sdk.GDSDKManager;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;

public class ChuxinAdapter_report extends PluginAdapter<Plugin_entry> {
    private final static String TAG = "ChuxinAdapter_report";
    private static boolean isInit = false;
    /**
     * One shared Gson instance, used by jsonElementToMap.
     */
    private static final Gson gson = new Gson();

    public ChuxinAdapter_report() {
        classPath2CheckEnabled = "com.gd.sdk.GDSDK";
        name = "chuxin";
        version = "1.0.0";
        apiList.add("send");
    }

    private void doInit(Activity activity) {
        GBCommonSDK.onCreate(activity);
    }

    @Override
    protected void setDefaultMsg(Context act) {
        super.setDefaultMsg(act);
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        GDSDKManager.getInstance(activity).executeWithSDK(activity, callback,
                () -> {
                    startReport(activity, opt, callback);
                },
                Msg_report::new);
    }

    /**
     * Checks run in a fixed order and stop at the first gap, so only the first missing field is
     * reported.
     */
    private void startReport(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (TextUtils.isEmpty(opt.eventType)) {
            if (callback != null) {
                callback.fail(new Msg_report("eventType is null"));
            }
            return;
        }


        // chooseRole needs data, roleId, roleName and roleLevel all non-empty, checked in that
        // order.
        if ("chooseRole".equals(opt.eventType)) {
            if (opt.data == null) {
                if (callback != null) {
                    callback.fail(new Msg_report("customData is null"));
                }
                return;
            } else if (TextUtils.isEmpty(opt.data.roleId)) {
                if (callback != null) {
                    callback.fail(new Msg_report("roleId is null"));
                }
                return;
            } else if (TextUtils.isEmpty(opt.data.roleName)) {
                if (callback != null) {
                    callback.fail(new Msg_report("roleName is null"));
                }
                return;
            } else if (TextUtils.isEmpty(opt.data.roleLevel)) {
                if (callback != null) {
                    callback.fail(new Msg_report("roleLevel is null"));
                }
                return;
            }

            GDSDK.gamedreamerSaveRoleName(activity, opt.data.roleId, opt.data.roleName, opt.data.roleLevel);
            if (callback != null) callback.success(new Plugin_report.Result_send(1));
        } else if ("createRole".equals(opt.eventType)) {
            if (opt.data == null) {
                if (callback != null) {
                    callback.fail(new Msg_report("customData is null"));
                }
                return;
            } else if (TextUtils.isEmpty(opt.data.roleId)) {
                if (callback != null) {
                    callback.fail(new Msg_report("roleId is null"));
                }
                return;
            } else if (TextUtils.isEmpty(opt.data.roleName)) {
                if (callback != null) {
                    callback.fail(new Msg_report("roleName is null"));
                }
                return;
            }
            GDSDK.gamedreamerNewRoleName(activity, opt.data.roleId, opt.data.roleName);
            if (callback != null) callback.success(new Plugin_report.Result_send(1));
        } else {
            if (opt.data == null) {
                if (callback != null) {
                    callback.fail(new Msg_report("customData is null"));
                }
                return;
            }
            String customKey = opt.data.customKey;
            JsonElement customValue = opt.data.customValue;

            // An exception from the SDK call becomes a failure whose message is "error : "
            // followed by the exception's text.
            try {
                GDSDK.gamedreamerEvent(activity, customKey, jsonElementToMap(customValue));
                if (callback != null) callback.success(new Plugin_report.Result_send(1));
            } catch (Exception e) {
                if (callback != null) {
                    callback.fail(new Msg_report("error : " + e));
                }
                return;
            }
        }
    }

    /**
     * 将 JsonElement 安全地转换为 Map<String, Object>。
     * 如果 element 是一个 JsonObject，就解析成 Map。
     * 如果 element 是其他类型（如字符串），就把它放入一个 Map。
     * @param element 要转换的 JsonElement
     * @return 转换后的 Map<String, Object>，失败则返回一个空 Map
     */
    public static Map<String, Object> jsonElementToMap(JsonElement element) {
        try {
            if (element == null || element.isJsonNull()) {
                return Collections.emptyMap();
            }

            // The anonymous TypeToken subclass captures the generic Map type for Gson. Under
            // Gson's default handling numbers become Double, so {"n":3} yields {n=3.0}; a
            // primitive "abc" yields {value=abc}, and an array [1,2] yields {value=[1,2]}. The
            // empty and singleton maps returned here cannot be modified.
            if (element.isJsonObject()) {
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                return gson.fromJson(element, type);
            } else {
                return Collections.singletonMap("value", element.isJsonPrimitive() ? element.getAsString() : element.toString());
            }
        } catch (Exception e) {
            System.err.println("解析 customValue 出错: " + e.getMessage());
            return Collections.emptyMap();
        }
    }
}
