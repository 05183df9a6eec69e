/*
 * A channel named "cocos" that passes outgoing content to a CCBridge under keyOfSend and hands
 * what the bridge delivers under keyOfReceive to receive. Sending stops after onDestroy, for empty
 * content, and while the activity is missing or finishing.
 */
package com.lorriria.nt.ability.communication;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.EasyEmitter;
import com.lorriria.nt.ability.communication.channel.cocos.CCBridge;

public class Channel_cocos extends Channel {

    private CCBridge ccBridge;
    private Activity activity;
    /**
     * volatile, so a value set on one thread is seen by getJsReady on another.
     */
    private volatile boolean isJsReady;

    public Channel_cocos(Activity activity) {
        this.name = "cocos";
        this.activity = activity;
        this.ccBridge = new CCBridge(activity, keyOfReceive, this::receive);
    }

    @Override
    public void onSend(String content, ExtInfo info) {
        if (ccBridge == null) {
            Log.e("Channel_cocos", "Cannot send message: ccBridge is null");
            return;
        }

        if (TextUtils.isEmpty(content)) {
            Log.e("Channel_cocos", "Cannot send empty message body");
            return;
        }

        if (activity == null || activity.isFinishing()) {
            Log.e("Channel_cocos", "Cannot send message: activity is null or finishing");
            return;
        }

        if (!isJsReady(info)) {
            Log.w("Channel_cocos", "JS is not ready, but message will still be sent due to original logic");
        }

        ccBridge.onSend(keyOfSend, content, info);
    }

    /**
     * Ignored once onDestroy has cleared the bridge.
     */
    public void register(String method, EasyEmitter.Listener<String> handler) {
        if (ccBridge != null) {
            ccBridge.register(activity, method, handler);
        }
    }

    public void setJsReady(boolean jsReady) {
        isJsReady = jsReady;
    }

    // 目前始终视为已就绪
    private boolean isJsReady(ExtInfo info) {
        return true;
    }

    public boolean getJsReady() {
        return isJsReady;
    }

    @Override
    protected String getExcludeFlag() {
        return "\"toChlCocos\":false";
    }

    @Override
    protected void onDestroy() {
        // Afterwards, onSend logs and returns, and register does nothing.
        ccBridge = null;
    }
}
