package com.lorriria.nt.ability.plugin.network;

import com.lorriria.nt.ability.Plugin;

/**
 * Plugin "network". No adapter of it is in the tree yet (PluginAdapter_game_egret names it as its generic type).
 */
public class Plugin_network extends Plugin<Plugin_network.Config> {

    public Plugin_network() {
        this.name = "network";
        this.version = "1.0.0";
        this.apiList.add("probeUrls");
    }

    @Override
    protected java.util.ArrayList<String> onPrepareAdapterClassNames2Register() {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        list.add("PluginAdapter_network");
        return list;
    }

    /** The ws://, wss://, http:// or https:// addresses to probe. */
    public static class Opt_probeUrls {
        public String[] urls;
    }

    /** status 1 with one entry per url (in completion order), or 0 when the probe could not start. */
    public static class Result_probeUrls {
        public Integer status;
        public java.util.List<com.lorriria.nt.ability.plugin.network.probe.ProbeCallbackBean> list;

        public Result_probeUrls(Integer status, java.util.List<com.lorriria.nt.ability.plugin.network.probe.ProbeCallbackBean> list) {
            this.status = status;
            this.list = list;
        }
    }

    public static class Config {
    }
}
