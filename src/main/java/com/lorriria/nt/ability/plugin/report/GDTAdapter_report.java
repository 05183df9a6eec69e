/*
 * Sends user actions through the GDT action SDK. init sets the anid flag, initializes GDTAction
 * with the action set id, secret key, mapped channel and channel id, and then starts it. send maps
 * opt.gdtEventType to GDTAction or ActionUtils calls, and the register, login and purchase calls
 * read their arguments from opt.gdtData. Any missing or unknown event type ends in callback.fail.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.ChannelType;
import com.qq.gdt.action.GDTAction;

public class GDTAdapter_report extends PluginAdapter<Plugin_entry> {
    private static final String TAG = "GDTAdapter_report";

    /**
     * The gdtEventType values that send accepts; any other value fails.
     */
    public static final String EVENT_START_APP = "startApp";
    public static final String EVENT_LOGIN = "login";
    public static final String EVENT_PURCHASE = "purchase";
    public static final String EVENT_REGISTER = "register";

    public GDTAdapter_report() {
        classPath2CheckEnabled = "com.qq.gdt.action.GDTAction";
        name = "gdt_action";
        version = "1.0.0";
        apiList.add("init");
        apiList.add("send");

    }

    /**
     * Exceptions are reported through success with code 0, not through fail, so callers must read
     * the result code.
     */
    public void init(Activity activity, Plugin_report.Opt_init opt, Callback<Plugin_report.Result_init> callback) {
        try {
            GDTAction.setAnidEnable(opt.anidEnable);
            GDTAction.init(activity, opt.userActionSetId, opt.appSecretKey,
                    getChannel(opt.channelType), opt.channelId);
            GDTAction.start();
            callback.success(new Plugin_report.Result_init(1));
        } catch (Exception e) {
            Log.e(TAG, "init: ", e);
            callback.success(new Plugin_report.Result_init(0));
        }

    }

    /**
     * Null or any value outside 0 to 7 becomes 0, which falls to the default branch: 3 gives
     * CHANNEL_BYTEDANCE, while 0, 9 or null give CHANNEL_TENCENT.
     */
    private ChannelType getChannel(Integer channelType) {
        if (channelType == null || channelType < 0 || channelType > 7) {
            //默认值
            channelType = 0;
        }
        switch (channelType) {
            case 1:
                return ChannelType.CHANNEL_UNKNOWN;
            case 2:
                return ChannelType.CHANNEL_NATURAL;
            case 3:
                return ChannelType.CHANNEL_BYTEDANCE;
            case 4:
                return ChannelType.CHANNEL_KUAISHOU;
            case 5:
                return ChannelType.CHANNEL_ALIBABA;
            case 6:
                return ChannelType.CHANNEL_BAIDU;
            case 7:
                return ChannelType.CHANNEL_OTHERS;
            default:
                return ChannelType.CHANNEL_TENCENT;
        }
    }


    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        if (TextUtils.isEmpty(opt.gdtEventType)) {
            callback.fail(new Msg_report("eventType enable empty"));
            return;
        }
        Log.d(TAG, "send: gdtEventType = " + opt.gdtEventType);
        switch (opt.gdtEventType) {
            case EVENT_START_APP:
                // startApp logs the "START_APP" action directly and needs no gdtData.
                GDTAction.logAction("START_APP");
                callback.success(new Plugin_report.Result_send(1));
                break;
            case EVENT_REGISTER:
                ActionUtils.onRegister(opt.gdtData.method, opt.gdtData.success);
                callback.success(new Plugin_report.Result_send(1));
                break;
            case EVENT_LOGIN:
                ActionUtils.onLogin(opt.gdtData.method, opt.gdtData.success);
                callback.success(new Plugin_report.Result_send(1));
                break;
            case EVENT_PURCHASE:
                ActionUtils.onPurchase(opt.gdtData.type, opt.gdtData.name,
                        opt.gdtData.id, opt.gdtData.number,
                        opt.gdtData.channel, opt.gdtData.currency, opt.gdtData.value,
                        opt.gdtData.success);
                callback.success(new Plugin_report.Result_send(1));
                break;
            default:
                callback.fail(new Msg_report("unSupport event: " + opt.gdtEventType));
                break;
        }
    }
}
