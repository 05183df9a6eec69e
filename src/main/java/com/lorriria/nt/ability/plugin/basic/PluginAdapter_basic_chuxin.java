/*
 * Bridges the "chuxin" variant of the basic plugin to GDSDK. The constructor registers four API
 * names in apiList. onInit subscribes to the host's back-button and resume events and re-emits
 * them as plugin events. Each API method hands its GDSDK call to GDSDKManager.executeWithSDK with
 * the caller's callback, then reports a Plugin_basic result. showMemberCenter and openCs report
 * success as soon as the SDK call returns. getLocalInfo and storeReview wait for the SDK listener
 * to answer.
 */
package com.lorriria.nt.ability.plugin.basic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;

import com.gd.sdk.GDSDK;
import com.gd.sdk.listener.GamedreamerCommentListener;
import com.gd.sdk.listener.GamedreamerLocalInfoListener;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.core.Emitter;
import com.lorriria.event.activity.ActivityEvent;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.sdk.GDSDKManager;
import com.lorriria.view.RootView;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PluginAdapter_basic_chuxin extends PluginAdapter<Plugin_basic> {
    private String TAG = "PluginAdapter_basic";
    private ExecutorService mExecutorService;

    private static final String TAPTAP_PACKAGE = "com.taptap";

    /**
     * Sets the adapter's name and version and lists the four method names that are exposed as
     * APIs.
     */
    public PluginAdapter_basic_chuxin() {
        super();
        this.name = "chuxin";
        this.version = "1.0.0";

        apiList.add("showMemberCenter");
        apiList.add("getLocalInfo");
        apiList.add("storeReview");
        apiList.add("openCs");
    }

    /**
     * Must run before the back and resume events can reach plugin listeners, because both
     * subscriptions are made here on the shared Core.emitter.
     */
    protected void onInit(Context context) {
        super.onInit(context);
        Core.emitter.on(ActivityEvent.Data_onBackButton.EVENT, new Emitter.Listener<ActivityEvent.Data_onBackButton>() {
            @Override
            public void onEvent(String s, ActivityEvent.Data_onBackButton data, Emitter emitter) {
                // Forwards the activity, key code and key event to onBackButton, which subclasses
                // can override; by default it only emits "onBackButton".
                onBackButton(data.activity, data.keyCode, data.event);
            }
        });
        Core.emitter.on(Core.ON_RESUME, new Emitter.Listener<Activity>() {
            @Override
            public void onEvent(String s, Activity data, Emitter emitter) {
                // The resumed Activity is ignored; listeners only receive the "onAppResume" event
                // name.
                emit("onAppResume");
            }
        });
        // Creates a five-thread pool, held in mExecutorService.
        mExecutorService = Executors.newFixedThreadPool(5);
    }

    protected void onBackButton(Activity context, int keyCode, KeyEvent event) {
        emit("onBackButton");
    }

    public void showMemberCenter(final Activity context, Plugin_basic.Opt_showMemberCenter opt, final Callback<Plugin_basic.Result_showMemberCenter> callback) {
        // The work is passed as a lambda to executeWithSDK, together with the callback and
        // Msg_basic::new as a Msg_basic constructor reference.
        GDSDKManager.getInstance(context).executeWithSDK(context, callback, () -> {
            GDSDK.gamedreamerMemberCenter(context, () -> {
                // When the member center fires its callback, a RootView restart event is emitted
                // carrying the activity, its class name and an empty string.
                RootView.emitter.emit(RootView.Data_restart.EVENT, new RootView.Data_restart(context, context.getClass().getName(), ""));
            });
            // Success with 1 is reported right after gamedreamerMemberCenter returns, before the
            // member-center callback above has fired.
            if (callback != null) callback.success(new Plugin_basic.Result_showMemberCenter(1));
        }, Msg_basic::new);
    }

    public void getLocalInfo(final Activity context, Plugin_basic.Opt_getLocalInfo opt, final Callback<Plugin_basic.Result_getLocalInfo> callback) {
        GDSDKManager.getInstance(context).executeWithSDK(context, callback, () -> {
            GDSDK.gamedreamerLocalInfo(context, new GamedreamerLocalInfoListener() {
                public void onLocalInfo(HashMap<String, Object> localInfo) {
                    // The callback is answered only from inside the SDK listener, so the result
                    // arrives whenever the SDK calls back.
                    if (callback != null) callback.success(new Plugin_basic.Result_getLocalInfo(localInfo));
                }
                public void onFail(String errorMessage) {
                    // The SDK message is prefixed, so "timeout" becomes "error:timeout".
                    if (callback != null) callback.fail(new Msg_basic("error:" + errorMessage));
                }
            });
        }, Msg_basic::new);
    }

    public void storeReview(final Activity context, Plugin_basic.Opt_storeReview opt, final Callback<Plugin_basic.Result_storeReview> callback) {
        GDSDKManager.getInstance(context).executeWithSDK(context, callback, () -> {
            GDSDK.gamedreamerAppReview(context, new GamedreamerCommentListener() {
                public void onFinish() {
                    Log.i(TAG, "onFinish: API調用流程結束");

                    // This listener has no failure method, so finishing the review flow is always
                    // reported as success with 1.
                    if (callback != null) callback.success(new Plugin_basic.Result_storeReview(1));
                }
            });
        }, Msg_basic::new);
    }

    public void openCs(final Activity context, Plugin_basic.Opt_openCs opt, final Callback<Plugin_basic.Result_openCs> callback) {
        GDSDKManager.getInstance(context).executeWithSDK(context, callback, () -> {
            // Shows the object returned by gamedreamerCs, then reports success with 1 without
            // waiting for it to close.
            GDSDK.gamedreamerCs(context).show();

            if (callback != null) callback.success(new Plugin_basic.Result_openCs(1));
        }, Msg_basic::new);
    }
}
