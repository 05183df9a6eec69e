package com.lorriria.nt.ability.plugin.report.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.tiktok.TTConfig;
import com.tiktok.TikTokBusinessSdk;

import org.json.JSONObject;

/**
 * Reports to the TikTok Business SDK: init with the TikTok app id, the install and launch events,
 * and any event with its data (a JSON object, or any value turned into one with Gson).
 */
public class TiktokUtil {
    private static final String TAG = "TiktokUtil";

    public static void init(Activity activity, String appId) {
        TTConfig config = new TTConfig(activity.getApplicationContext())
                .setAppId(activity.getPackageName())
                .setTTAppId(appId);
        TikTokBusinessSdk.initializeSdk(config);
    }

    public static void trackInstall(Activity activity) {
        TikTokBusinessSdk.trackEvent("InstallApp");
    }

    public static void trackLaunch() {
        TikTokBusinessSdk.trackEvent("LaunchAPP");
    }

    public static void sdk2Tiktok(String event, Object data) {
        JSONObject properties = null;
        try {
            if (data instanceof JSONObject) {
                properties = (JSONObject) data;
            } else if (data instanceof String) {
                properties = new JSONObject((String) data);
            } else if (data != null) {
                properties = new JSONObject(new Gson().toJson(data));
            }
        } catch (Exception e) {
            Log.e(TAG, "sdk2Tiktok: data is not a JSON object: " + data);
        }
        TikTokBusinessSdk.trackEvent(event, properties);
    }
}
