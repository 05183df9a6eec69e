/*
 * Forwards report events to MGSdk. send passes two event keys straight through and reports success
 * once the call returns. eventGameLog checks its inputs, hands the SDK a listener, and reports the
 * SDK's own success or failure code.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.chsdk.listener.OnEventListener;
import com.mgsdk.api.MGSdk;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;

public class MuuAdapter_report extends PluginAdapter<Plugin_entry> {

    private static final String TAG = "MuuAdapter_report";

    public MuuAdapter_report() {
        classPath2CheckEnabled = "com.gd.sdk.GDSDK";
        name = "muu";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("eventGameLog");
    }

    @Override
    protected void setDefaultMsg(Context context) {
        super.setDefaultMsg(context);
    }

    /**
     * Passes both keys straight to MGSdk and reports completion through callback when one is given.
     */
    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        // A null opt fails before any SDK call; a null callback is accepted anywhere in send.
        if(opt == null){
            if(callback != null) callback.fail(new Msg_report("muu_send_opt_null"));
            return;
        }

        MGSdk.customBuryingPoint(opt.ajEventKey,opt.fireBaseKey);

        if(callback != null) callback.success(new Plugin_report.Result_send(1));
    }

    /**上报细节事件行为*/
    public void eventGameLog(Activity activity, Plugin_report.Opt_eventGameLog opt, Callback<Plugin_report.Result_eventGameLog> callback) {
        // All the work, including the SDK call, happens only when a callback is given; with a null
        // callback the event is not sent.
        if(callback != null) {
            if(activity == null){
                callback.fail(new Msg_report("muu_eventGameLog_activity_null"));
            }
            else if(opt == null || TextUtils.isEmpty(opt.eventName)){
                callback.fail(new Msg_report("muu_eventGameLog_eventName_empty"));
            }
            else {
                // A missing returnJson is sent as an empty string.
                String json = opt.returnJson == null ? "" : opt.returnJson;
                try {
                    MGSdk.EventGameLog(opt.eventName,json, new OnEventListener() {
                        @Override
                        public void onSuccess() {
                            callback.success(new Plugin_report.Result_eventGameLog(1));
                        }

                        @Override
                        public void onFailed(int code, String msg) {
                            // The SDK's numeric code goes into the message as a string and into
                            // the result as a number.
                            callback.fail(
                                    new Msg_report(String.valueOf(code),msg),
                                    new Plugin_report.Result_eventGameLog(0,code,msg)
                            );
                        }
                    });
                }
                catch (Throwable throwable){
                    // Anything thrown while making the call is reported with code -1 and the
                    // throwable's message.
                    callback.fail(
                            new Msg_report("muu_eventGameLog_exception",throwable.getMessage()),
                            new Plugin_report.Result_eventGameLog(0,-1, throwable.getMessage())
                    );
                }
            }
        }
    }
}
