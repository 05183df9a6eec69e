package com.lorriria.sdk.activity;

import android.app.Activity;

import com.lorriria.sdk.contents.ModoUtil;

/** Account registration from the native login form: the SDK's register page in the web screen. */
public class ModoRegisterActivity {

    public static void open(Activity activity) {
        WebUrlActivity.open(activity, ModoUtil.getBaseUrl() + "user/register");
    }
}
