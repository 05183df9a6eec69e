package com.lorriria.nt.ability.plugin.entry;

import android.app.Activity;

import com.lorriria.core.Callback;
import com.lorriria.core.Msg;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.other.Entry;

/**
 * Adapter "rn" of the entry plugin: finds the RN bundle through other.Entry (assets, then the
 * files dir, then a download from the CDN list) and restarts on a new bundle.
 */
public class PluginAdapter_entry_rn extends PluginAdapter<Plugin_entry> {
    private final Entry entry = new Entry("rn");
    private Entry.ProgressCallback updateCallback;

    public PluginAdapter_entry_rn() {
        name = "rn";
        version = "1.0.0";
        apiList.add("fetch");
        apiList.add("reBoot");
    }

    /** Told before a download starts and of its progress. */
    public void setUpdateCallback(Entry.ProgressCallback updateCallback) {
        this.updateCallback = updateCallback;
    }

    public void fetch(Activity activity, Plugin_entry.Opt_fetch opt, final Callback<Plugin_entry.Result_fetch> callback) {
        entry.config.cdnList = opt.cdnList;
        entry.config.zipPath = opt.zipPath;
        entry.config.path = opt.path;
        entry.config.dir = opt.dir;
        entry.config.tryCount = opt.tryCount;
        entry.config.resumeMode = opt.resumeMode;
        entry.fetch(activity, updateCallback, new Callback<String>() {
            @Override
            protected void onHandler(Msg err, String path) {
                if (err != null) {
                    callback.fail(err);
                } else {
                    callback.success(new Plugin_entry.Result_fetch(path));
                }
            }
        });
    }

    public void reBoot(Activity activity, Plugin_entry.Opt_reBoot opt, Callback<Plugin_entry.Result_reBoot> callback) {
        boolean ok = entry.reBoot(activity, opt.channelKey, opt.activityName, opt.auto);
        callback.success(new Plugin_entry.Result_reBoot(ok ? 1 : 0));
    }
}
