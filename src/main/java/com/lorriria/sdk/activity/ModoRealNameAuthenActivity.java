package com.lorriria.sdk.activity;

import android.content.Context;

/** Real-name authentication from the user center: the auth page with no caller waiting. */
public class ModoRealNameAuthenActivity {

    public static void open(Context context) {
        ModoAuthActivity.open(context, "", null);
    }
}
