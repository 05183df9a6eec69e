package com.lorriria.sdk.activity;

import android.content.Context;
import android.content.Intent;

/** The customer-service page: the agreement web screen on the service URL. */
public class ModoConversationWebviewActivity extends WebUrlActivity {

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, ModoConversationWebviewActivity.class);
        intent.putExtra("url", url);
        ModoReactBaseActivity.startActivity(context, intent);
    }
}
