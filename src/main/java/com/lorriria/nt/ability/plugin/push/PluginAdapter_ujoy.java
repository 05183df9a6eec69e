/*
 * Exposes the UJoy SDK's FCM token and topic subscription through the plugin push interface.
 * onInit registers a token callback that emits "onNewToken" and stores the token. init does not
 * request a token; it answers from that stored value, so it fails until the callback has fired at
 * least once. subscribeTopic and unSubscribeTopic check the topic id, call the SDK, and report 1
 * on success or a named failure code otherwise.
 */
package com.lorriria.nt.ability.plugin.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.ujoy.games.sdk.UJoySDK;
import com.ujoy.games.sdk.UjoyFcmTokenCallBack;

public class PluginAdapter_ujoy extends PluginAdapter<Plugin_push>
{
    private static final String LOG_PREFIX = "[UjoySDK] "; // 日志前缀
    private static final String TAG = "PluginAdapter_push_ujoy";
    /**
     * Empty until the SDK's token callback runs; each later callback replaces it.
     */
    private String pushToken = ""; // 推送令牌

    public PluginAdapter_ujoy()
    {
        this.classPath2CheckEnabled = "com.ujoy.games.sdk.UJoySDK";
        this.name = "ujoy";
        this.version = "1.0.1";
        this.apiList.add("subscribeTopic");
        this.apiList.add("unSubscribeTopic");
        this.apiList.add("init");
    }

    @Override
    protected void onInit(Context context)
    {
        super.onInit(context);
        // Catching Throwable keeps onInit from failing when registration throws an error rather
        // than an exception; in that case no token ever arrives.
        try{
            UJoySDK.setFcmTokenCallBack(new UjoyFcmTokenCallBack()
            {
                @Override
                public void onSuccess(String token)
                {
                    Log.i(TAG, LOG_PREFIX + "onNewToken=" + token);
                    PluginAdapter_ujoy.this.emit("onNewToken", token);
                    pushToken = token; // 保存推送令牌
                }
            });
        }catch (Throwable e) {
            Log.e(TAG, LOG_PREFIX + "setFcmTokenCallBack error", e);
        }
    }

    public void init(Activity activity, Plugin_push.Opt_init opt, Callback<Plugin_push.Result_init> cb){
        // Fails with "ujoy_push_init" while no token has arrived; a later call succeeds once the
        // callback has stored one.
        if(TextUtils.isEmpty(pushToken)){
            cb.fail(new Msg_push("ujoy_push_init","pushToken is empty"));
            return;
        }
        cb.success(new Plugin_push.Result_init(pushToken));
    }

    public void subscribeTopic(Activity activity, Plugin_push.Opt_subscribeTopic opt, Callback<Plugin_push.Result_subscribeTopic> cb)
    {
        try {
            // A null opt or empty topicId fails with "ujoy_subscribeTopic_invalid"; with a null
            // cb, every outcome is silent.
            if (opt != null && !TextUtils.isEmpty(opt.topicId)) {
                UJoySDK.subscribeToTopic(activity, opt.topicId);
                if (cb != null) {
                    // Success is reported as soon as the SDK call returns without throwing.
                    cb.success(new Plugin_push.Result_subscribeTopic(1));
                }
            } else if (cb != null) {
                cb.fail(new Msg_push("ujoy_subscribeTopic_invalid", "topicId is empty"));
            }
        } catch (Throwable t) {
            if (cb != null) {
                cb.fail(new Msg_push("ujoy_subscribeTopic_exception", t.getMessage()));
            }
        }
    }

    public void unSubscribeTopic(Activity activity, Plugin_push.Opt_unSubscribeTopic opt, Callback<Plugin_push.Result_unSubscribeTopic> cb)
    {
        try {
            // Same checks and result shape as subscribeTopic, failing with
            // "ujoy_unSubscribeTopic_invalid" or "ujoy_unSubscribeTopic_exception".
            if (opt != null && !TextUtils.isEmpty(opt.topicId)) {
                UJoySDK.unSubscribeToTopic(activity, opt.topicId);
                if (cb != null) {
                    cb.success(new Plugin_push.Result_unSubscribeTopic(1));
                }
            } else if (cb != null) {
                cb.fail(new Msg_push("ujoy_unSubscribeTopic_invalid", "topicId is empty"));
            }
        } catch (Throwable t) {
            if (cb != null) {
                cb.fail(new Msg_push("ujoy_unSubscribeTopic_exception", t.getMessage()));
            }
        }
    }
}
