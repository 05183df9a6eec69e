/*
 * Adapter that forwards events to TikTok through TiktokUtil and exposes only send. The first send
 * initialises with opt.appId and tracks an install. Every send then tracks a launch, passes event
 * and tiktokData to sdk2Tiktok, and replies with status 1 when a callback is given.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.utils.TiktokUtil;

public class TiktokSDKAdapter_report extends PluginAdapter<Plugin_entry> {
    private static final String TAG = "TiktokSDK_report";
    /**
     * Static and set on the first send, so the appId from that first call is the only one used for
     * init; appIds on later calls are ignored.
     */
    private static boolean isInit = false;


    public TiktokSDKAdapter_report() {
        this.classPath2CheckEnabled = "com.tiktok.TikTokBusinessSdk";
        this.name = "tiktoksdk";
        this.version = "1.0.0";

        this.apiList.add("send");
    }

    private void doInit(Activity activity,String appId) {
        Log.i(TAG, "doInit");
        TiktokUtil.init(activity,appId);
        TiktokUtil.trackInstall(activity);
        isInit = true;
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (!isInit) {
            doInit(activity,opt.appId);

        }
        Log.d(TAG, "sdk2Tiktok start" + new Gson().toJson(opt));
        // A launch is tracked on every send, not just the first.
        TiktokUtil.trackLaunch();
        TiktokUtil.sdk2Tiktok(opt.event, opt.tiktokData);
        if (callback!=null){
            callback.success(new Plugin_report.Result_send(1));
        }
    }

}
