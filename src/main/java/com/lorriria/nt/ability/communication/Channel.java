package com.lorriria.nt.ability.communication;

import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.EasyEmitter;
import com.lorriria.util.JsonUtil;

/**
 * One way to JS (RN, Cocos, Egret, Expo, native). A JSON text received on keyOfReceive becomes a
 * Body on easyEmitter; a text to send goes out through onSend on keyOfSend unless it carries the
 * channel's exclude flag (e.g. {@code "toChlRn":false}).
 */
public abstract class Channel {

    public String name;
    protected String keyOfReceive = "PLUGIN.J2N";
    protected String keyOfSend = "PLUGIN.N2J";

    public EasyEmitter<Body> easyEmitter = new EasyEmitter<>();

    public void send(String content, ExtInfo info) {
        String flag = getExcludeFlag();
        if (content != null && !TextUtils.isEmpty(flag) && content.contains(flag)) {
            return;
        }
        onSend(content, info);
    }

    protected abstract void onSend(String content, ExtInfo info);

    protected abstract String getExcludeFlag();

    protected abstract void onDestroy();

    /** origin: what the text came with (a ReactContext, an ExtInfo…), kept on the Body. */
    protected void receive(String content, Object origin) {
        Body body;
        try {
            body = JsonUtil.fromJson(content, Body.class);
        } catch (Exception e) {
            Log.e("Channel", "Channel [" + name + "] can not parse body: " + content, e);
            return;
        }
        if (body == null) return;
        body.channel = name;
        body.origin = origin instanceof ExtInfo ? ((ExtInfo) origin).origin : origin;
        easyEmitter.emit(body);
    }

    public static class ExtInfo {
        public Object origin;

        public ExtInfo(Object origin) {
            this.origin = origin;
        }
    }
}
