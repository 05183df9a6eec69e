package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.ReactActivityDelegate;
import com.google.gson.JsonParser;
import com.lorriria.driverlibrary.bean.ConnectionBean;
import com.lorriria.sdk.contents.EventBusContents;
import com.lorriria.sdk.contents.ModoUtil;

/**
 * The React "update" page shown before login when the store has another version: "updateNow"
 * opens the download page (the config's apkUrl, else the store page); "updateLater" and
 * "updateClose" go on with the login (only a weak update can be skipped).
 */
public class ModoReactUpdateActivity extends ModoReactBaseActivity {

    private static Runnable mOnContinue;
    private static boolean mAgree;

    /** False when the page cannot be shown (the host is finishing); the caller then logs in at once. */
    public static boolean open(Activity activity, ConnectionBean connectionBean, Runnable onContinue) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        mOnContinue = onContinue;
        mAgree = connectionBean != null && connectionBean.isAgree;
        startActivity(activity, new Intent(activity, ModoReactUpdateActivity.class));
        return true;
    }

    @Override
    public String getMainComponentName() {
        return "update";
    }

    @Override
    public Bundle getLanchBundle() {
        Bundle bundle = super.getLanchBundle();
        bundle.putBoolean("isForceUpdate", ModoUtil.isForceUpdate());
        bundle.putBoolean("isWeakUpdate", ModoUtil.isWeakUpdate());
        bundle.putString("googleVersion", ModoUtil.getGoogleVersion());
        bundle.putBoolean("isAgree", mAgree);
        return bundle;
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        if (event != EventBusContents.EVENT_RN) {
            return;
        }
        String status = JsonParser.parseString(data.toString()).getAsJsonObject().get("event").getAsString();
        switch (status) {
            case "updateNow":
                String url = ModoUtil.getApkUrl();
                if (TextUtils.isEmpty(url)) {
                    url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                }
                startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            case "updateLater":
            case "updateClose":
                if (!ModoUtil.isForceUpdate() && mOnContinue != null) {
                    mOnContinue.run();
                }
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                return getLanchBundle();
            }
        };
    }
}
