/*
 * Connects the secure plugin's initHTP and setRoleInfo calls to the NetEase HTProtect SDK. initHTP
 * builds an HTProtectConfig from the option object and reports later through an HTPCallback.
 * setRoleInfo calls the SDK synchronously and maps its integer return to success or a coded
 * failure. Failure codes come from the origin codes registered in setDefaultMsg, turned into
 * message codes by getSubMsgCodeByOriginCode; a 201 return from setRoleInfo maps to the
 * uninitialized message.
 */
package com.lorriria.nt.ability.plugin.secure;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.reward_video.Plugin_reward;
import com.netease.htprotect.HTProtect;
import com.netease.htprotect.HTProtectConfig;
import com.netease.htprotect.callback.HTPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAdapter_yidun extends PluginAdapter<Plugin_reward> {
    private static final String TAG = "PluginAdapter_yidun";

    public PluginAdapter_yidun() {
        super();
        this.classPath2CheckEnabled = "com.netease.htprotect.HTProtectConfig";
        this.name = "yidun";
        this.version = "1.0.0";
        // The names match the public methods below and the list in Plugin_secure.
        apiList.add("initHTP");
        apiList.add("setRoleInfo");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // Origin codes are stored negative; setRoleInfo takes the absolute SDK result and looks up
        // the negative code, so both 201 and -201 give the -201 entry.
        mDefaultMsg.put(-1, "opt is null");
        mDefaultMsg.put(-2, "Unknown error");
        mDefaultMsg.put(-201, "uninitialized");
        mDefaultMsg.put(-203, "businessId is illegal");
    }


    public void initHTP(Activity activity, Plugin_secure.Opt_initHTP opt, Callback<Plugin_secure.Result_initHTP> callback) {
        Log.d(TAG, "初始化网易易盾");
        // A null option fails at once with origin code -1 and no SDK call is made.
        if (opt == null) {
            Log.d(TAG, "opt is null");
            callback.fail(new Msg_secure(getSubMsgCodeByOriginCode(-1)));
            return;
        }
        Log.d(TAG, "【易盾】productId: " + opt.productId);
        Context applicationContext = activity.getApplicationContext();
        HTProtectConfig config = new HTProtectConfig();
        // serverType is always set, 1 unless the caller changed it; string fields are applied only
        // when non-empty, so null or "" leaves that config field untouched.
        config.setServerType(opt.serverType);
        if (!TextUtils.isEmpty(opt.gameKey)) {
            config.setGameKey(opt.gameKey);
        }
        if (!TextUtils.isEmpty(opt.channel)) {
            config.setChannel(opt.channel);
        }
        if (!TextUtils.isEmpty(opt.host)) {
            config.setGameKey(opt.host);
        }
        // Every entry of every map is copied into the config as a string; obj + "" turns a null
        // value into "null", and a key repeated across maps is set again with the later value.
        if (opt.extraData != null && opt.extraData.size() > 0) {
            for (Map<String, Object> stringMap : opt.extraData) {
                for (Map.Entry<String, Object> stringEntry : stringMap.entrySet()) {
                    String key = stringEntry.getKey();
                    Object obj = stringEntry.getValue();
                    Log.d(TAG, "key = " + key + ", value = " + obj);
                    config.setExtraData(key, obj + "");
                }
            }
        }
        HTPCallback htpCallback = new HTPCallback() {
            @Override
            public void onReceive(int code, String message) {
                Log.d(TAG, "网易易盾 HTPCallback:" + code + "   ,paramString:" + message);
                // Only code 200 counts as success (status 1, no data); any other code fails with
                // the code as a string plus the SDK message, which selects Msg_secure's errMsg
                // constructor.
                if (code == 200) {
                    if (callback != null) {
                        callback.success(new Plugin_secure.Result_initHTP(1, null));
                    }
                } else {
                    if (callback != null) {
                        callback.fail(new Msg_secure(code + "", message));
                    }
                }
            }
        };
        // Returns before the result; the outcome arrives later through htpCallback.
        HTProtect.init(applicationContext, opt.productId, htpCallback, config);
    }

    public void setRoleInfo(Activity activity, Plugin_secure.Opt_setRoleInfo opt, Callback<Plugin_secure.Result_setRoleInfo> callback) {
        Log.d(TAG, "【易盾】设置用户信息接口");
        // A null option fails with origin code -1 and skips the SDK; the callback may be null
        // anywhere in this method.
        if (opt == null) {
            Log.d(TAG, "opt is null");
            if (callback != null) {
                callback.fail(new Msg_secure(getSubMsgCodeByOriginCode(-1)));
            }
            return;
        }
        Log.d(TAG, "【易盾】opt.businessId-> " + opt.businessId);
        JSONObject data = new JSONObject();
        try {
            data.put("GameVersion", opt.gameVersion);
            data.put("AssetVersion", opt.assetVersion);
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked, so it reaches the caller instead of the
            // callback.
            throw new RuntimeException(e);
        }
        // Both versions travel as one JSON string, such as
        // {"GameVersion":"1.2","AssetVersion":"7"}; a null version is left out, because put with
        // null removes the key.
        int result = HTProtect.setRoleInfo(opt.businessId, opt.roleId, opt.roleName, opt.roleAccount, opt.roleServer, opt.serverId, data.toString());
        // The absolute value joins negative and positive returns: -203 and 203 both reach the
        // businessId branch, and any code other than 0, 201 or 203 reports origin code -2.
        switch (Math.abs(result)) {
            case 0: // 判断返回结果
                Log.i(TAG, "【易盾】设置用户信息接口成功");
                if (callback != null) {
                    callback.success(new Plugin_secure.Result_setRoleInfo(Integer.valueOf(1)));
                }
                break;
            case 203:
                Log.i(TAG, "【易盾】 businessId 不合法");
                if (callback != null) {
                    // Failures carry code "0" with the looked-up message code as errMsg.
                    callback.fail(new Msg_secure("0", getSubMsgCodeByOriginCode(-203)));
                }
                break;
            case 201:
                Log.i(TAG, "【易盾】未初始化");
                if (callback != null) {
                    callback.fail(new Msg_secure("0", getSubMsgCodeByOriginCode(-201)));
                }
                break;
            default:
                if (callback != null) {
                    callback.fail(new Msg_secure("0", getSubMsgCodeByOriginCode(-2)));
                }
                break;
        }
    }

}
