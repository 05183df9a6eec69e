/*
 * Shows the "popup" React Native screen and relays its close and reload events to a PopupCallBack.
 * open() stores the popup type and callback in static fields, the type is passed to JS as
 * "popupType" in the launch options, and the JS events call the callback before the activity
 * finishes.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.EventBusContents;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class ModoReactPopupActivity extends ModoReactBaseActivity {

    /**
     * Implemented by the caller of open(): reload() runs on the "reload" event, and close() runs
     * on "popupClose".
     */
    public interface PopupCallBack {

        void reload();

        void close();

    }


    public static final String clearCache = "cache";
    /**
     * Both fields are set by open() before the start and overwritten by later calls; the callback
     * is used without a null check, so open() needs a non-null callback.
     */
    private static PopupCallBack mPopupCallBack;
    private static String popupType;

    public static void open(Context context, String popupType, PopupCallBack popupCallBack) {
        Intent intent = new Intent(context, ModoReactPopupActivity.class);
        ModoReactPopupActivity.popupType = popupType;
        mPopupCallBack = popupCallBack;
        safedk_Context_startActivity(context, intent);
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        if (event == EventBusContents.EVENT_RN) {
            String status = new JsonParser().parse(data.toString()).getAsJsonObject().get("event").getAsString();
            switch (status) {
                case "popupClose":
                    mPopupCallBack.close();
                    // The callback runs first, and finish waits 500 ms on a Handler bound to the
                    // current thread's looper.
                    new Handler().postDelayed(() -> finish(), 500);
                    break;
                case "reload":
                    // Unlike the close case, this one finishes at once, right after reload().
                    mPopupCallBack.reload();
                    finish();
                    break;
            }
        }
    }

    @Override
    public String getMainComponentName() {
        return "popup";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle lanchBundle = getLanchBundle();
                // Passes whatever open() last stored, which may be null if nothing set it.
                lanchBundle.putString("popupType", popupType);
                return lanchBundle;
            }

            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ModoReactPopupActivity.this);
            }
        };
    }

    /**
     * Logs the call, returns on a null intent, and reports the intent to detectAdClick before
     * starting the activity.
     */
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }
}
