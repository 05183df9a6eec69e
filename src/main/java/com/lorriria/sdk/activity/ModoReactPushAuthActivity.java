/*
 * Shows the "openNotice" React Native screen, which asks the user to allow push notifications, and
 * reports the result to a static listener. On "toPushAuth" it tries to open the permission
 * settings through FCMNoticeUtil, and on "noticeToastClose" it gives up; both cases finish the
 * activity. The launch options are the delegate defaults, with no extra keys.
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
import com.lorriria.sdk.push.FCMNoticeUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

public class ModoReactPushAuthActivity extends ModoReactBaseActivity {

    /**
     * Static and replaced by each open() call; every use is null-checked.
     */
    private static PushAuthListener mListener;

    public static void open(Context context, PushAuthListener listener) {
        mListener = listener;
        safedk_Context_startActivity(context,
                new Intent(context, ModoReactPushAuthActivity.class));
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        if (event == EventBusContents.EVENT_RN) {
            String status = new JsonParser().parse(data.toString()).getAsJsonObject().get("event").getAsString();
            switch (status) {
                case "toPushAuth":
                    // The listener hears "-1" only when the settings page could not be opened; on
                    // success nothing is reported here.
                    if (!FCMNoticeUtil.openPermissionSetting(ModoReactPushAuthActivity.this)) {
                        if (mListener != null) {
                            mListener.onCallback("-1");
                        }
                    }

                    finish();
                    break;
                case "noticeToastClose":
                    // Dismissal is reported with the same "-1" status as a failed settings launch.
                    if (mListener != null)
                        mListener.onCallback("-1");
                    finish();
                    break;
            }
        }
    }

    @Override
    public String getMainComponentName() {
        return "openNotice";
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // Unlike the other screens, getLanchBundle is not used here, so JS gets only the
                // default launch options.
                return super.getLaunchOptions();
            }

            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ModoReactPushAuthActivity.this);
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

    /**
     * Receives a status string; the only value this class sends is "-1".
     */
    public interface PushAuthListener {
        void onCallback(String status);
    }
}
