/*
 * Shows the React Native "cacheProtocol" cookie consent screen for a given area. open keeps the
 * area and a required listener in static fields and starts the activity. getLanchBundle passes the
 * app name and the area as a JSON array under "areaTypes". When the page posts "protocolContiune",
 * the consent flag in its data goes to the listener under the EU, California or empty area, and
 * "protocolClose" calls the listener's finish. The activity closes itself on these events only
 * when no listener is set.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorriria.sdk.R;
import com.lorriria.sdk.contents.EventBusContents;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;
import com.safedk.android.utils.Logger;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: cookie隐私协议页面
 */
public class ModoReactCacheProtocolActivity extends ModoReactBaseActivity {
     //欧盟
    public static final String AREA_EU = "EU";
    /**
     * These area keys are also the keys looked up in the event data.
     */
    public static final String AREA_CALIFORNIA = "California";
    public static final String AREA_OTHER = "";

    /**
     * Static, so the values set by open persist across launches until the next open call.
     */
    protected static String mArea = AREA_OTHER;
    protected static ModoRNCacheProtocolListener mListener;

    public static void open(Context context, String area, ModoRNCacheProtocolListener listener) {
        // A null listener returns without starting anything and leaves the previous area and
        // listener in place.
        if (listener == null) return;
        mListener = listener;
        mArea = area;
        safedk_ModoReactCacheProtocolActivity_startActivity(context,
                new Intent(context, ModoReactCacheProtocolActivity.class));
    }

    @Override
    protected void onEvenMainThread(int m, Object data) {
        switch (m) {
            case EventBusContents.EVENT_RN:
                JsonObject jsonObject = new JsonParser().parse(data.toString()).getAsJsonObject();
                String event = jsonObject.get("event").getAsString();
                // Without a listener, both protocol events just close the page.
                if (mListener == null) {
                    if ("protocolContiune".equals(event) || "protocolClose".equals(event)) {
                        finish();
                    }
                    break;
                }
                switch (event) {
                    case "protocolContiune":
                        JsonObject json = jsonObject.get("data").getAsJsonObject();
                        // EU is checked first, so data holding both keys reports only EU. For
                        // example, {"EU":true} becomes callback(..., "EU", true), and data with
                        // neither key becomes the empty area with false.
                        if (json.get(AREA_EU) != null) {
                            boolean confirmAll = json.get(AREA_EU).getAsBoolean();
                            // The activity is passed to the listener and not finished here;
                            // closing is left to the listener.
                            mListener.callback(mActivity, this, AREA_EU, confirmAll);
                        } else if (json.get(AREA_CALIFORNIA) != null) {
                            boolean confirmAll = json.get(AREA_CALIFORNIA).getAsBoolean();
                            mListener.callback(mActivity, this, AREA_CALIFORNIA, confirmAll);
                        } else {
                            mListener.callback(mActivity, this, AREA_OTHER, false);
                        }
                        break;
                    case "protocolClose":  //关闭协议页面
                        mListener.finish(mActivity, this);
                        break;
                }
                break;
        }
    }

    @Override
    public Bundle getLanchBundle() {
        Bundle bundle = super.getLanchBundle();
        // The app name comes from mActivity's resources.
        bundle.putString("gameName", mActivity.getResources().getString(R.string.app_name));
        // For example, mArea "EU" gives areaTypes ["EU"], and the empty area gives "[]".
        if (!TextUtils.equals(mArea, AREA_OTHER)) {
            List<String> types = new ArrayList<>();
            types.add(mArea);
            bundle.putString("areaTypes", new Gson().toJson(types));
        } else {
            bundle.putString("areaTypes", "[]");
        }
        Log.d("TAG", "getLaunchOptions: " + bundle.toString());
        return bundle;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {

            @Override
            protected Bundle getLaunchOptions() {
                // Launch options come from getLanchBundle, so the area and app name above reach
                // the React Native page.
                return getLanchBundle();
            }

            @Override
            protected ReactRootView createRootView() {
                return new RNGestureHandlerEnabledRootView(ModoReactCacheProtocolActivity.this);
            }
        };
    }

    /**
     * Logs the call, ignores a null intent, and reports the intent to detectAdClick before
     * starting the activity through the static startActivity(Context, Intent).
     */
    public static void safedk_ModoReactCacheProtocolActivity_startActivity(Context context,
            Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/lorriria/sdk/activity/ModoReactCacheProtocolActivity;->startActivity(Landroid/content/Context;Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.facebook.react");
        startActivity(context, intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        DetectTouchUtils.activityOnTouch("com.facebook.react", me);
        return super.dispatchTouchEvent(me);
    }

    @Override
    public String getMainComponentName() {
        return "cacheProtocol";
    }

    /**
     * Both methods receive a context and the activity as a plain Object.
     */
    public interface ModoRNCacheProtocolListener {
        void finish(Context context, Object object);

        /**
         * @param areaTypes 适用区域
         * @param isConfirmAllAuthor 是否授权所有
         */
        void callback(Context context, Object object, String areaTypes, boolean isConfirmAllAuthor);
    }

}
