/*
 * Shows the React Native "errorToast" screen with an error message and routes the page's actions
 * to a static ReactErrorToastCallback. open stores the callback and puts errorInfo and needRepair
 * into the intent. getLaunchOptions copies those extras into fields and into the launch bundle
 * along with the React Native language. "reload" and "repair" go to the callback without closing
 * the page. "showCustomerService" closes the page before showing customer service, and
 * "errorToastClose" only closes it.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class ModoReactErrorToastActivity extends ModoReactBaseActivity {
    /**
     * Filled from the intent when the delegate builds its launch options.
     */
    private String mErrorInfo, needRepair;
    /**
     * Static, so the most recent open call wins; with a null callback, reload and repair do
     * nothing.
     */
    private static ReactErrorToastCallback mCallback;

    public static void open(Context context, String errorInfo, String needRepair, ReactErrorToastCallback callback) {
        mCallback = callback;
        Intent intent = new Intent(context, ModoReactErrorToastActivity.class);
        intent.putExtra("errorInfo", errorInfo);
        intent.putExtra("needRepair", needRepair);
        safedk_ModoReactErrorToastActivity_startActivity(context, intent);
    }

    @Override
    protected void onEvenMainThread(int m, Object data) {
        switch (m) {
            case EventBusContents.EVENT_RN:
                // data must be a JSON object with a string "event"; unknown events are ignored.
                JsonObject jsonObject = new JsonParser().parse(data.toString()).getAsJsonObject();
                String event = jsonObject.get("event").getAsString();
                switch (event) {
                    case "reload":
                        if (mCallback != null)
                            mCallback.reloadApp();
                        break;
                    case "showCustomerService":
                        // The page is finished before showCustomerService receives the whole event
                        // data.
                        finish();
                        showCustomerService(data);
                        break;
                    case "repair":
                        if (mCallback != null)
                            mCallback.repair();
                        break;
                    case "errorToastClose":
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {

            @Override
            protected Bundle getLaunchOptions() {
                Intent mIntent = getIntent();
                // With no intent, both fields keep their current values, which are null on a fresh
                // instance, and null strings are still put into the bundle.
                if (mIntent != null) {
                    mErrorInfo = mIntent.getStringExtra("errorInfo");
                    needRepair = mIntent.getStringExtra("needRepair");
                }
                Bundle bundle = getLanchBundle();
                bundle.putString("errorInfo", mErrorInfo);
                bundle.putString("lang", ModoUtil.getRnLang());
                bundle.putString("needRepair", needRepair);
                return bundle;
            }

            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ModoReactErrorToastActivity.this);
            }
        };
    }

    /**
     * Logs the call, ignores a null intent, and reports the intent to detectAdClick before
     * starting the activity through the static startActivity(Context, Intent).
     */
    public static void safedk_ModoReactErrorToastActivity_startActivity(Context context,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/ModoReactErrorToastActivity;->startActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
        startActivity(context, intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        // Reports each touch to DetectTouchUtils, then dispatches it normally.
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public String getMainComponentName() {
        return "errorToast";
    }

    /**
     * repair is called on the page's "repair" event and reloadApp on its "reload" event.
     */
    public interface ReactErrorToastCallback {
        void repair();

        void reloadApp();
    }
}
