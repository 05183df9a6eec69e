/*
 * Shows the React Native "bindModal" account-binding screen as a modal that slides in from the
 * left. The open overloads store the app id, version, page type and an optional OpenCenterCallback
 * in static fields and then start the activity. The delegate's launch options pass the stored page
 * type, a bind-modal flag and the token of the user saved under "local_user". The screen closes
 * when React Native posts a "bindClose" event or when the area around the root view is tapped, and
 * onDestroy then calls the callback's close.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.sdk.R;
import com.lorriria.sdk.bean.ModoUserinfo;
import com.lorriria.sdk.callback.OpenCenterCallback;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.util.SPUtil;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

/**
 * @Description: 账号绑定弹窗页面
 */
public class ModoReactBindModalActivity extends ModoReactBaseActivity {
    /**
     * Shared by every instance and overwritten by each open call, so they always hold the values
     * from the most recent launch.
     */
    private static String mToPageType;
    private static OpenCenterCallback mOpenCenterCallback;
    private static String mVersionName, mAppId;

    public static void open(Context context, String appId, String versionName) {
        // Defaults the page type to "userAccountCenter" and, through the next overload, the
        // callback to null.
        open(context, appId, versionName, "userAccountCenter");
    }

    public static void open(Context context, String appId, String versionName, String toPageType) {
        open(context, appId, versionName, toPageType, null);
    }

    public static void open(Context context, String appId, String versionName, String toPageType, OpenCenterCallback callback) {
        mAppId = appId;
        mVersionName = versionName;
        mOpenCenterCallback = callback;
        mToPageType = toPageType;
        Intent intent = new Intent(context, ModoReactBindModalActivity.class);
        safedk_Context_startActivity(context, intent);
    }

    @Override
    protected void onEvenMainThread(int m, Object data) {
        switch (m) {
            case EventBusContents.EVENT_RN:
                // data must be a JSON object with a string "event". Only "bindClose" acts; other
                // events are ignored.
                JsonObject jsonObject = new JsonParser().parse(data.toString()).getAsJsonObject();
                String event = jsonObject.get("event").getAsString();
                switch (event) {
                    case "bindClose":
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {

            // Assigned in createRootView and read in onCreate below.
            private RNGestureHandlerEnabledRootView gestureHandlerEnabledRootView;

            @Override
            protected Bundle getLaunchOptions() {
                // The token is added only when a stored user JSON exists. It is parsed with
                // fastjson into ModoUserinfo.
                Bundle bundle = getLanchBundle();
                String userJson = SPUtil.getInstance(ModoReactBindModalActivity.this).getString("local_user");
                if (!TextUtils.isEmpty(userJson)) {
                    bundle.putString("token", JSON.parseObject(userJson, ModoUserinfo.class).getToken());
                }
                bundle.putString("toPageType", mToPageType);
                // Passed as the string "1", not a boolean.
                bundle.putString("isBindModal", "1");
                return bundle;
            }

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                overridePendingTransition(R.anim.modo_left_to_right_ani, 0);
                // super.onCreate must run first, because it creates this root view through
                // createRootView and attaches it; only then is the field set and its parent
                // available. A click on the parent finishes the modal.
                ViewGroup root = (ViewGroup) gestureHandlerEnabledRootView.getParent();
                root.setOnClickListener(v -> ModoReactBindModalActivity.this.finish());
            }

            @Override
            protected ReactRootView createRootView() {
                gestureHandlerEnabledRootView = new RNGestureHandlerEnabledRootView(ModoReactBindModalActivity.this);
                return gestureHandlerEnabledRootView;
            }
        };
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // On API 21 to 25 inclusive the override configuration is dropped; other versions pass it
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // don't override configuration
        } else {
            super.applyOverrideConfiguration(overrideConfiguration);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Placed in finish so every close path, whether from the event or the outside tap, plays
        // the same exit animation.
        overridePendingTransition(0, R.anim.modo_right_to_left_ani);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destruction, whichever path closed the modal; a null callback is skipped.
        if (mOpenCenterCallback != null) {
            mOpenCenterCallback.close();
        }
    }

    /**
     * Logs the call, ignores a null intent, and reports the intent to detectAdClick before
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
        // Reports each touch to DetectTouchUtils, then dispatches it normally.
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public String getMainComponentName() {
        // Names the React Native component to load; the delegate above receives the same name.
        return "bindModal";
    }
}
