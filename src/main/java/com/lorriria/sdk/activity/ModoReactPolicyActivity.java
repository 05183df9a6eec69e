/*
 * Shows the "agreement" React Native screen for policy consent and reports the user's choice.
 * open() stores the callback in a static field and starts the activity, and the launch options
 * carry the stored "isAgreePolicy" value as "agree" or "reject". The JS events for agree, reject
 * and close each call the callback and finish; agree and reject also save the choice so the next
 * launch shows it.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.util.SPUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class ModoReactPolicyActivity extends ModoReactBaseActivity {

    /**
     * Static and replaced by each open() call; every use is null-checked, so a null callback only
     * skips the notification.
     */
    private static PolicyActivity.PolicyCallBack mPolicyCallBack;

    public static void open(Context context, PolicyActivity.PolicyCallBack policyCallBack) {
        Intent intent = new Intent(context, ModoReactPolicyActivity.class);
        mPolicyCallBack = policyCallBack;
        safedk_Context_startActivity(context, intent);
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        if (event == EventBusContents.EVENT_RN) {
            // A payload without "event" throws; an unknown event name is ignored and the screen
            // stays open.
            String status = new JsonParser().parse(data.toString()).getAsJsonObject().get("event").getAsString();
            switch (status) {
                case "agreementAgree":
                    if (mPolicyCallBack != null) {
                        mPolicyCallBack.comfirm(true);
                    }
                    // The choice is saved in SPUtil after the callback, and getLaunchOptions reads
                    // the same key on the next launch.
                    SPUtil.getInstance(ModoReactPolicyActivity.this).putBoolean("isAgreePolicy", true);
                    finish();
                    break;
                case "agreementReject":
                    if (mPolicyCallBack != null) {
                        mPolicyCallBack.cancel(false);
                    }
                    SPUtil.getInstance(ModoReactPolicyActivity.this).putBoolean("isAgreePolicy", false);
                    finish();
                    break;
                // Closing reports through look(true) and leaves the saved consent as it was.
                case "agreementClose":
                    if (mPolicyCallBack != null) {
                        mPolicyCallBack.look(true);
                    }
                    finish();
                    break;
            }
        }

    }

    @Override
    public String getMainComponentName() {
        return "agreement";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                Bundle lanchBundle = getLanchBundle();
                // The status comes from the last saved choice, so a user who rejected earlier sees
                // "reject" on reopening.
                lanchBundle.putString("status", SPUtil.getInstance(ModoReactPolicyActivity.this).getBoolean("isAgreePolicy") ? "agree" : "reject");
                return lanchBundle;
            }

            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ModoReactPolicyActivity.this);
            }
        };
    }

    /**
     * Logs the call and returns on a null intent; otherwise it calls detectAdClick and then starts
     * the activity from the given context.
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
        // The touch is reported to DetectTouchUtils first, and the inherited dispatch still
        // decides the result.
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }
}
