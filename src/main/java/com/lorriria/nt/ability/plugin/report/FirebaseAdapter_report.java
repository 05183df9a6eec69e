/*
 * Sends events and ad revenue to Firebase Analytics and returns the Firebase app instance id.
 * onInit initializes Firebase, turns on collection, and requests the instance id asynchronously
 * into appInstanceId. It also opens the SharedPreferences file that sendAd uses to add up revenue.
 * get returns null as the id until that request succeeds, and sendAd skips the revenue total while
 * the preferences are unset.
 */
package com.lorriria.nt.ability.plugin.report;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorriria.core.Callback;
import com.lorriria.nt.ability.PluginAdapter;
import com.lorriria.nt.ability.plugin.entry.Plugin_entry;
import com.lorriria.nt.ability.plugin.report.bean.ReyunGetParam;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FirebaseAdapter_report extends PluginAdapter<Plugin_entry> {
    private String TAG = "FirebaseAdapter_report";
    /**
     * Null until the asynchronous getAppInstanceId task succeeds; get returns whatever it holds at
     * the time of the call.
     */
    private String appInstanceId;
    private SharedPreferences taichiPref;
    private SharedPreferences.Editor taichiSharedPreferencesEditor;

    public FirebaseAdapter_report() {
        classPath2CheckEnabled = "com.google.firebase.FirebaseApp";
        name = "firebase";
        version = "1.0.0";
        apiList.add("send");
        apiList.add("get");
        apiList.add("sendAd");
    }

    @Override
    protected void onInit(Context act) {
        super.onInit(act);
        FirebaseApp.initializeApp(act);
        FirebaseAnalytics.getInstance(act).setAnalyticsCollectionEnabled(true);
        FirebaseAnalytics.getInstance(act).getAppInstanceId().addOnSuccessListener(s -> {
            appInstanceId = s;
        });
        // Both fields are set only here, and sendAd checks both for null before using them.
        taichiPref = act.getSharedPreferences("TaichiTroasCache", Context.MODE_PRIVATE);
        taichiSharedPreferencesEditor = taichiPref.edit();
    }

    public void get(Activity activity, Plugin_report.Opt_get opt, Callback<Plugin_report.Result_get> callback) {
        callback.success(new Plugin_report.Result_get("get", "", 1, new ReyunGetParam("", "", "", appInstanceId)));
    }

    /**
     * Parameter values matching isNumeric are stored as doubles and all others as strings, so
     * {"level":"12","name":"a"} gives level 12.0 as a double and name "a". An empty evenCode logs
     * nothing and returns code 0.
     */
    public void send(Activity activity, Plugin_report.Opt_send opt, Callback<Plugin_report.Result_send> callback) {
        Log.i(TAG, "opt.evenCode " + opt.evenCode);
        if (!TextUtils.isEmpty(opt.evenCode)) {
            // 检查 param 不为 null 且不为空，并将其内容添加到 Bundle 中
            if (opt.param != null && !opt.param.isEmpty()) {
                Bundle bundle = new Bundle();
                for (Map.Entry<String, String> entry : opt.param.entrySet()) {
                    if (isNumeric(entry.getValue())) {
                        bundle.putDouble(entry.getKey(), Double.parseDouble(entry.getValue()));
                    } else {
                        bundle.putString(entry.getKey(), entry.getValue());
                    }
                }
                FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent(opt.evenCode, bundle);
            } else {
                FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent(opt.evenCode, null);
            }
            callback.success(new Plugin_report.Result_send(1));
        } else {
            callback.success(new Plugin_report.Result_send(0));
        }
    }

    /**
     * The same bundle is logged under two event names, and its currency is always "USD".
     */
    public void sendAd(Activity activity, Plugin_report.Opt_sendAd opt, Callback<Plugin_report.Result_sendAd> callback) {
        Bundle bundle = new Bundle();
        bundle.putString("ad_platform", "appLovin");
        bundle.putString("ad_source", opt.networkName);
        bundle.putString("ad_format", opt.adForamtLabel);
        bundle.putString("ad_unit_name", opt.adUnitId);
        bundle.putDouble("value", opt.revenue);
        bundle.putString("currency", "USD");
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("ad_impression", bundle);
        FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("Ad_Impression_Revenue", bundle);

        // Adds this revenue to the stored running total. Once the sum reaches 0.01 it logs the
        // total and resets the store to 0; below that it only stores the sum. For example, 0.004
        // stored plus 0.003 gives 0.007, which is stored, and a further 0.005 gives 0.012, which
        // is logged and reset. The sum is narrowed to float.
        if (null != taichiPref && null != taichiSharedPreferencesEditor) {
            float totalRevenue = (float) (taichiPref.getFloat("TaichiTroasCache", 0.0f) + opt.revenue);
            if (totalRevenue >= 0.01f) {
                Bundle troasBundle = new Bundle();
                troasBundle.putDouble("value", totalRevenue);
                troasBundle.putString("currency", "USD");
                FirebaseAnalytics.getInstance(activity.getApplicationContext()).logEvent("Total_Ads_Revenue_001", troasBundle);
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", 0.0f);
            } else {
                taichiSharedPreferencesEditor.putFloat("TaichiTroasCache", totalRevenue);
            }
            // commit writes synchronously on the calling thread.
            taichiSharedPreferencesEditor.commit();
        }
        callback.success(new Plugin_report.Result_sendAd(1));
    }

    /**
     * Accepts an optional minus sign, digits, an optional dot and more digits: "12", "-3.5" and
     * "7." match, while ".5", "+1" and "1e3" do not. The pattern is compiled again on every call.
     */
    public static boolean isNumeric(String value) {
        String numericPattern = "-?[0-9]+\\.?[0-9]*";
        Pattern pattern = Pattern.compile(numericPattern);
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
}
