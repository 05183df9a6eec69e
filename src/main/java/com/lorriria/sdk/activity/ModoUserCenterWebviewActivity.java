package com.lorriria.sdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** The web user center: the agreement web screen on the center URL; close() ends it and tells the opener. */
public class ModoUserCenterWebviewActivity extends WebUrlActivity {

    private static com.lorriria.sdk.callback.OpenCenterCallback mCallback;

    public static void open(Context context, String url, com.lorriria.sdk.callback.OpenCenterCallback callback) {
        mCallback = callback;
        Intent intent = new Intent(context, ModoUserCenterWebviewActivity.class);
        intent.putExtra("url", url);
        ModoReactBaseActivity.startActivity(context, intent);
    }

    public static void close(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        if (mCallback != null) {
            mCallback.close();
        }
    }
}
