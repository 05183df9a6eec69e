/*
 * Answers the plugin manager's request for a channel package name with an empty string; the held
 * application is never read.
 */
package com.jaldetix;

import com.lorriria.nt.ability.PluginMgr;

class DefaultChannelPackNameCallback implements PluginMgr.OnChannelPackNameCallback {

    final MainApplication mainApplication;

    DefaultChannelPackNameCallback(MainApplication mainApplication) {
        this.mainApplication = mainApplication;
    }

    @Override
    public String result() {
        return "";
    }
}
