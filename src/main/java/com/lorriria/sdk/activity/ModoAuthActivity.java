/*
 * Runs the React real-name check page and reports its outcome to one caller. open stores the
 * caller's callback and the rs string in static fields, then starts the screen. The launch bundle
 * adds rs to the base app id and language. When the page posts "authSuc" or "authFail", the
 * matching callback method runs if a callback was given, and the screen finishes; other events
 * leave it open.
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.EventBusContents;

/** The React "auth" page (real-name check): "authSuc" / "authFail" are reported, then the page closes. */
public class ModoAuthActivity extends ModoReactBaseActivity {

    public interface ModoAuthCallback {
        void authSuc();

        void authFail();
    }

    /**
     * Static and shared between open and the started instance; it is null when the user center
     * opens the page, so each call is guarded.
     */
    private static ModoAuthCallback mCallback;
    private static String mRs;

    public static void open(Context context, String rs, ModoAuthCallback callback) {
        mCallback = callback;
        mRs = rs;
        startActivity(context, new Intent(context, ModoAuthActivity.class));
    }

    @Override
    public String getMainComponentName() {
        return "auth";
    }

    @Override
    public Bundle getLanchBundle() {
        // super supplies the app id and language, and the delegate below reads this override, so
        // rs reaches the page.
        Bundle bundle = super.getLanchBundle();
        bundle.putString("rs", mRs);
        return bundle;
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        // Only the page's own messages carry the JSON event; every other EventBus message is
        // dropped.
        if (event != EventBusContents.EVENT_RN) {
            return;
        }
        String status = JsonParser.parseString(data.toString()).getAsJsonObject().get("event").getAsString();
        if ("authSuc".equals(status)) {
            if (mCallback != null) {
                mCallback.authSuc();
            }
            finish();
        } else if ("authFail".equals(status)) {
            if (mCallback != null) {
                mCallback.authFail();
            }
            finish();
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
