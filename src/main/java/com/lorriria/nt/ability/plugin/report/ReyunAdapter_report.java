/*
 * Adapter for the Reyun tracking SDK that serves send and get. Both methods call initRy on first
 * use, which initialises the SDK with the app key and channel id from string resources. send maps
 * trackingType to one Tracking call and always replies with status 1. get fetches the OAID through
 * MdidSdkHelper and replies exactly once with the device ID, IMEI2, OAID and Android ID, falling
 * back to the current values after 5 seconds. isInit, oaid and isGetOaid are instance state shared
 * across calls.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.lorriria.core.Callback;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;
import com.reyun.tracking.sdk.InitParameters;
import com.reyun.tracking.sdk.Tracking;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ReyunAdapter_report extends PluginAdapter<Plugin_entry> {
    private static final String TAG = "ReyunAdapter_report";
    private boolean isInit = false;
    private boolean isResultOaid = false;
    private boolean isGetOaid;
    /**
     * volatile because it is written in the MDID callback and read by the delayed Runnable, which
     * may run on different threads.
     */
    private volatile String oaid;
    public ReyunAdapter_report() {
        this.classPath2CheckEnabled = "com.reyun.tracking.sdk.Tracking";
        this.name = "reyun";
        this.version = "1.0.5";
        this.apiList.add("send");
        this.apiList.add("get");
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

    }

    /**
     * The context is cast to Application, so callers pass activity.getApplication(); any other
     * Context type throws ClassCastException. Debug mode is switched on every time this runs.
     */
    public void initRy(Context context) {
        InitParameters params = new InitParameters();
        params.appKey = context.getString(R.string.reyun_app_key);
        params.channelId = context.getString(R.string.reyun_channel_id);

        //启动SDK
        Tracking.initWithKeyAndChannelId((Application) context, params);
        //设置调试模式
        Tracking.setDebugMode(true);

        isInit = true;
    }

    /**
     * "register" sends custom event "event_1" with accountId, while "create" registers with
     * roleId. An unknown or null trackingType makes no Tracking call but still replies with status
     * 1.
     */
    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (!isInit) {
            initRy(activity.getApplication());
        }
        if ("register".equals(opt.trackingType)) {
            Map customEvent = new HashMap<>();
            customEvent.put("accountId", opt.accountId);
            Tracking.setEvent("event_1", customEvent);
        } else if ("create".equals(opt.trackingType)) {
            Tracking.setRegisterWithAccountID(opt.roleId);
        } else if ("login".equals(opt.trackingType)) {
            Tracking.setLoginSuccessBusiness(opt.roleId);
        } else if ("pay".equals(opt.trackingType)) {
            Tracking.setPayment(opt.contentId, opt.paymentType, opt.currencyType, opt.currencyAmount);
        }
        callback.success(new Plugin_report.Result_send(1));

    }

    public void get(Activity activity, Plugin_report.Opt_get opt_get, Callback<Plugin_report.Result_get> callback) {
        if (!isInit) {
            initRy(activity.getApplication());
        }
        // These are reset on every get. A per-call flag makes sure only the OAID callback or the
        // 5-second timer delivers the result, never both.
        isGetOaid = false;
        // Reset before each request so a previous call's OAID is not reused; if the timer wins,
        // the reply carries "" unless the callback has already stored a value.
        oaid = "";
        final AtomicBoolean delivered = new AtomicBoolean(false);
        MdidSdkHelper.InitSdk(activity, true, (code, idSupplier) -> {
            // A null idSupplier is ignored, which leaves the 5-second timer as the only path that
            // replies.
            if (idSupplier != null && !delivered.get()) {
                this.oaid = idSupplier.getOAID();
                String androidId = getAndroidID(activity);
                // compareAndSet lets only one of the two paths, the OAID callback or the timer,
                // deliver the result even if they race; the get() check above is just an early
                // exit.
                if (callback != null && delivered.compareAndSet(false, true)) {
                    ReyunGetParam reyunGetParam = new ReyunGetParam(Tracking.getDeviceId(), Tracking.getImei2(), oaid, androidId);
                    callback.success(new Plugin_report.Result_get("get", "", 1, reyunGetParam));
                    isGetOaid = true;
                }
            }
        });
        // 5秒内未拿到OAID时，以当前值回调
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!delivered.get()) {
                    String androidId = getAndroidID(activity);
                    if (callback != null && delivered.compareAndSet(false, true)) {
                        ReyunGetParam reyunGetParam = new ReyunGetParam(Tracking.getDeviceId(), Tracking.getImei2(), oaid, androidId);
                        callback.success(new Plugin_report.Result_get("get", "", 1, reyunGetParam));
                        isGetOaid = true;
                    }
                }
            }
        }, 5000);
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
        // 错误码
        mDefaultMsg.put(20001, "result exception error");
    }

    private String getAndroidID(Activity activity) {
        return android.provider.Settings.System.getString(
                activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
