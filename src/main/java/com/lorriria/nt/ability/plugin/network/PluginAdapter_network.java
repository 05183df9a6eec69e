package com.lorriria.nt.ability.plugin.network;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.network.probe.ProbeUtil;

/**
 * Adapter "default" of the network plugin: probes addresses with ProbeUtil and answers with the
 * delay or the failure of each.
 */
public class PluginAdapter_network extends PluginAdapter<Plugin_network> {

    public PluginAdapter_network() {
        name = "default";
        version = "1.0.0";
        apiList.add("probeUrls");
    }

    public void probeUrls(Activity activity, Plugin_network.Opt_probeUrls opt, final Callback<Plugin_network.Result_probeUrls> callback) {
        ProbeUtil.probeUrls(opt != null ? opt.urls : null,
                (status, beans) -> callback.success(new Plugin_network.Result_probeUrls(status, beans)));
    }
}
