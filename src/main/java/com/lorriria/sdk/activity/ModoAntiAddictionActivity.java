/*
 * Shows the React "antiAddiction" notice as a screen of its own. open stores the tip type in a
 * static field and starts the screen. The delegate's launch options then add that value as
 * "tipType" to the base bundle of app id and language. The screen closes when its page posts a
 * message whose JSON "event" is "close".
 */
package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivityDelegate;
import com.google.gson.JsonParser;
import com.lorriria.sdk.contents.EventBusContents;

/** The React "antiAddiction" notice for the tip type given; "close" closes it. */
public class ModoAntiAddictionActivity extends ModoReactBaseActivity {

    /**
     * Static so that open can hand the value to the instance started later; all instances share
     * it, so the latest open wins.
     */
    private static int mTipType;

    public static void open(Context context, int tipType) {
        mTipType = tipType;
        startActivity(context, new Intent(context, ModoAntiAddictionActivity.class));
    }

    @Override
    public String getMainComponentName() {
        return "antiAddiction";
    }

    @Override
    protected void onEvenMainThread(int event, Object data) {
        // Any other message, or any page event other than "close", is ignored; data is expected to
        // be the page's JSON text with a string "event" field.
        if (event == EventBusContents.EVENT_RN && "close".equals(JsonParser.parseString(data.toString()).getAsJsonObject().get("event").getAsString())) {
            finish();
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // The base bundle already carries the app id and language, so the page gets those
                // plus tipType.
                Bundle bundle = getLanchBundle();
                bundle.putInt("tipType", mTipType);
                return bundle;
            }
        };
    }
}
