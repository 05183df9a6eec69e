/*
 * Bridges the plugin calls send, sendAd, get and addSessionCallbackParameter onto the Adjust SDK.
 * Each call first runs doInit while isInited is false, using the app token and deeplink flag from
 * that call's options. doInit configures the SDK and registers a lifecycle listener that forwards
 * activity resume and pause to Adjust. It also starts an ADID lookup whose result is cached in
 * deviceId. get waits for that ADID through the mutually recursive getAdjustAdidWithRetry and
 * retryAdjustAdid, adds the Google advertising ID, and returns both in a ReyunGetParam.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnGoogleAdIdReadListener;
import com.google.gson.Gson;
import com.lorriria.core.Callback;
import com.lorriria.core.Core;
import com.lorriria.modolibrary.R;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;

import java.util.Arrays;
import java.util.Map;

public class AdjustAdapter_report extends PluginAdapter<Plugin_entry> {
    private String TAG = "AdjustAdapter_report";

    /**
     * Sets the plugin name and version and lists in apiList the method names the plugin exposes;
     * each listed name matches a public method below that takes an Activity, an options object and
     * a callback.
     */
    public AdjustAdapter_report() {
        classPath2CheckEnabled = "com.adjust.sdk.AdjustConfig";
        name = "adjust";
        version = "1.0.2";
        apiList.add("send");
        apiList.add("sendAd");
        apiList.add("get");
        apiList.add("addSessionCallbackParameter");
    }

    /**
     * Cached ADID, written only from Adjust.getAdid callbacks and only with non-empty values; once
     * set, getAdjustAdidWithRetry answers from it at once without asking the SDK again.
     */
    private String deviceId;
    /**
     * A single instance, so the unregister-then-register steps in doInit leave at most one
     * registration on the Application, even when doInit runs more than once.
     */
    private final AdjustLifecycleCallbacks lifecycleCallbacks = new AdjustLifecycleCallbacks();
    /**
     * Six retries mean up to seven getAdid attempts (counts 6 down to 0), each given 500 ms before
     * the next starts, so when every attempt times out the callback fires after roughly 3.5
     * seconds.
     */
    private static final int ADJUST_ADID_MAX_RETRY_COUNT = 6;
    private static final long ADJUST_ADID_RETRY_DELAY_MS = 500L;

    /**
     * Receives the ADID, which is null or empty when every attempt ends without one.
     */
    private interface AdjustAdidCallback {
        void onResult(String adid);
    }

    /**
     * Static nested, so it holds no reference to the adapter; it forwards only resume and pause,
     * and every other lifecycle event is ignored.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * The sandbox or production environment comes from a boolean resource, so switching
     * environments needs a resource change, not a code change.
     */
    private void doInit(Context context, String appToken, boolean deeplink) {
        Log.i(TAG, "adjust doInit -->" + appToken);
        boolean enableSandBox = context.getResources().getBoolean(R.bool.ab_enable_adjust_sandbox);
        String environment = enableSandBox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        Log.d(TAG, "doInit: enableSandBox = " + enableSandBox);
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setUrlStrategy(
                Arrays.asList("adjust.world", "adjust.com"),
                true,
                false
        );
        config.setLogLevel(LogLevel.VERBOSE);
        // The session listeners keep isInited in step with tracking: a failed session clears it,
        // and the next plugin call then runs doInit again.
        config.setOnSessionTrackingSucceededListener(sessionSuccess -> {
            Log.i(TAG, "session success: " + sessionSuccess.toString());
            isInited = true;
        });
        config.setOnSessionTrackingFailedListener(sessionFailure -> {
            Log.e(TAG, "session failed: " + sessionFailure.toString());
            isInited = false;
        });
        // Set at once, before any session result arrives, so calls made during start-up do not run
        // doInit a second time.
        isInited = true;
        // The deferred deeplink listener is installed only when the caller asks for it; each
        // received URI is emitted on Core.emitter under "adjustDeeplink".
        if (deeplink) {
            config.setOnDeferredDeeplinkResponseListener(uri -> {
                Core.emitter.emit("adjustDeeplink", uri);
                Log.i("adjustDeeplink", "Deep link URL: " + uri);
                return true;
            });
        }
        Adjust.initSdk(config);
        // Called directly because the lifecycle callbacks registered below only see later resumes,
        // and the current activity may already be resumed.
        Adjust.onResume();
        // Only an Application or Activity context gets the lifecycle callbacks; any other Context
        // type registers none.
        if (context instanceof Application) {
            Application application = (Application) context;
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Application application = activity.getApplication();
            application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        // The ADID is only logged here, but the lookup also fills the deviceId cache that later
        // get calls reuse.
        getAdjustAdidWithRetry(ADJUST_ADID_MAX_RETRY_COUNT, adid -> Log.i(TAG, "Adjust ADID = " + adid));

        OnGoogleAdIdReadListener onGoogleAdIdReadListener = new OnGoogleAdIdReadListener() {
            @Override
            public void onGoogleAdIdRead(String gaid) {
                Log.i(TAG, "Adjust GAID = " + gaid);
            }
        };
        Adjust.getGoogleAdId(context, onGoogleAdIdReadListener);
    }

    /**
     * An exception while copying cbParam is swallowed so the event is still tracked; any other
     * exception is reported through success with code 0, never through fail, so callers must read
     * the result code.
     */
    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        Log.i(TAG, "adjsut send -->");
        try {
            if (!isInited) {
                doInit(activity, opt.appToken, opt.enableDeeplink);
            }
            AdjustEvent event = new AdjustEvent(opt.eventToken);

            try {
                if (opt.cbParam != null) {
                    for (Map.Entry<String, String> entry : opt.cbParam.entrySet()) {
                        event.addCallbackParameter(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i(TAG, "adjust send " + opt.eventToken);
            Adjust.trackEvent(event);

            callback.success(new Plugin_report.Result_send(1));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "adjsut err -->" + e.getMessage());
            callback.success(new Plugin_report.Result_send(0));
        }
    }

    public void sendAd(Activity activity, Plugin_report.Opt_sendAd opt, Callback<Plugin_report.Result_sendAd> callback) {
        if (!isInited) {
            doInit(activity, opt.appToken, opt.enableDeeplink);
        }

        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue("applovin_max_sdk");
        // TextUtils.isEmpty is true for both null and "", so either one falls back to "USD".
        adjustAdRevenue.setRevenue(opt.revenue, TextUtils.isEmpty(opt.currency) ? "USD" : opt.currency);
        adjustAdRevenue.setAdRevenueNetwork(opt.networkName);
        adjustAdRevenue.setAdRevenueUnit(opt.adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(opt.placement);
        Adjust.trackAdRevenue(adjustAdRevenue);
        callback.success(new Plugin_report.Result_sendAd(1));
    }

    /**
     * The callback runs only after the ADID step ends (at once from the cache, or after retries)
     * and the GAID has been read. For example, adid "abc" gives code 1 and an empty msg, while an
     * empty adid gives code 0 with "adjust adid empty"; the GAID goes in the fourth slot and the
     * middle two stay empty.
     */
    public void get(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        if (!isInited) {
            doInit(activity, opt.appToken, opt.enableDeeplink);
        }
        getAdjustAdidWithRetry(ADJUST_ADID_MAX_RETRY_COUNT, adid ->
                Adjust.getGoogleAdId(activity.getApplicationContext(), gaid -> {
                    ReyunGetParam reyunGetParam = new ReyunGetParam(adid, "", "", gaid);
                    Gson gson = new Gson();
                    String jsonString = gson.toJson(reyunGetParam);
                    Log.i(TAG, "reyunGetParam -> " + jsonString);
                    int code = TextUtils.isEmpty(adid) ? 0 : 1;
                    String msg = TextUtils.isEmpty(adid) ? "adjust adid empty" : "";
                    callback.success(new Plugin_report.Result_get("get", msg, code, reyunGetParam));
                })
        );
    }

    /**
     * Races the SDK's getAdid callback against a 500 ms timer on the main looper. The one-element
     * array is a shared flag that lambdas can write, and whichever side sets it first moves on
     * while the other does nothing. A late non-empty SDK answer still fills deviceId without
     * calling back again.
     */
    private void getAdjustAdidWithRetry(int retryTime, AdjustAdidCallback callback) {
        if (!TextUtils.isEmpty(deviceId)) {
            callback.onResult(deviceId);
            return;
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        final boolean[] isSuccess = {false};
        Adjust.getAdid(deviceID -> {
            if (isSuccess[0]) {
                if (!TextUtils.isEmpty(deviceID)) {
                    deviceId = deviceID;
                }
                return;
            }
            isSuccess[0] = true;
            if (!TextUtils.isEmpty(deviceID)) {
                deviceId = deviceID;
                callback.onResult(deviceID);
                return;
            }
            // An empty answer retries at once rather than waiting for the timer.
            retryAdjustAdid(retryTime, callback);
        });
        mainHandler.postDelayed(() -> {
            if (isSuccess[0]) {
                return;
            }
            isSuccess[0] = true;
            retryAdjustAdid(retryTime, callback);
        }, ADJUST_ADID_RETRY_DELAY_MS);
    }

    /**
     * At zero it gives up and passes deviceId, which may still hold a value filled in by a late
     * answer to an earlier attempt, or else null.
     */
    private void retryAdjustAdid(int retryTime, AdjustAdidCallback callback) {
        if (retryTime <= 0) {
            callback.onResult(deviceId);
            return;
        }
        int nextRetryTime = retryTime - 1;
        getAdjustAdidWithRetry(nextRetryTime, callback);
    }

    /**
     * After the SDK is initialized, registers a key and value that the SDK attaches to later
     * tracking; success is always reported with code 1.
     */
    public void addSessionCallbackParameter(Activity activity, Plugin_report.Opt_addSessionCallbackParameter opt, Callback<Plugin_report.Result_addSessionCallbackParameter> callback) {
        if (!isInited) {
            doInit(activity, opt.appToken, opt.enableDeeplink);
        }
        Adjust.addGlobalCallbackParameter(opt.key, opt.value);
        callback.success(new Plugin_report.Result_addSessionCallbackParameter(1));
    }
}
