/*
 * Keeps channels by name, funnels the bodies each channel receives into one shared easyEmitter,
 * and sends outgoing text to every channel, one channel or a list of them. Registering a channel
 * under a name already in use moves the forwarding listener from the old channel to the new one.
 */
package com.lorriria.nt.ability.communication;

import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.EasyEmitter;

import java.util.ArrayList;
import java.util.HashMap;

public class ChannelMgr {

    public EasyEmitter<Body> easyEmitter = new EasyEmitter<>();

    public HashMap<String, EasyEmitter.Listener<Body>> listenerMap = new HashMap<String, EasyEmitter.Listener<Body>>();

    protected HashMap<String, Channel> map = new HashMap<String, Channel>();

    public void register(final Channel channel) {

        // The listener is reused per name, so the old channel's off call removes exactly this
        // object.
        EasyEmitter.Listener<Body> listener = listenerMap.get(channel.name);
        if (listener == null) {
            listener = new EasyEmitter.Listener<Body>() {
                @Override
                protected void onHandler(Body data) {
                    ChannelMgr.this.easyEmitter.emit(data);
                }
            };
            listenerMap.put(channel.name, listener);
        }

        Channel oldChannel = map.get(channel.name);
        if (oldChannel != null) {
            // Without this, the replaced channel would keep feeding easyEmitter alongside the new
            // one.
            oldChannel.easyEmitter.off(listener);
        }
        channel.easyEmitter.on(listener);
        map.put(channel.name, channel);
    }

    public HashMap<String, Channel> getMap() {
        // Returns the live map field itself, so changes made through it affect routing.
        return map;
    }

    public void send(String content, Channel.ExtInfo info) {
        for (String key : map.keySet()) {
            Channel chl = map.get(key);
            chl.send(content, info);
        }
    }

    public void send(String content, String channelName, Channel.ExtInfo info) {
        // A null name sends nothing; an unknown name is logged and skipped.
        if (channelName == null) return;

        Channel chl = map.get(channelName);
        if (chl == null) {
            Log.e("MsgChannelMgr", "Channel [" + channelName + "] not exists!");
            return;
        }
        chl.send(content, info);
    }

    public void send(String content, String[] cs, Channel.ExtInfo info) {
        for (int i = 0; i < cs.length; i++) {
            Channel chl = map.get(cs[i]);
            chl.send(content, info);
        }
    }

    public void send(String content, ArrayList<String> cs, Channel.ExtInfo info) {
        for (int i = 0; i < cs.size(); i++) {
            Channel chl = map.get(cs.get(i));
            chl.send(content, info);
        }
    }

    /**
     * Calls onDestroy on the channel with that name but leaves the channel in the map.
     */
    public void onDestroy(String channelName) {
        for (String key : map.keySet()) {
            Channel chl = map.get(key);
            if (chl == null || TextUtils.isEmpty(chl.name) || !chl.name.equals(channelName)) {
                continue;
            }
            chl.onDestroy();
        }
    }
}
