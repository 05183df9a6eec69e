/*
 * Shows one web page in a full-screen activity. open() puts the address into the launching intent
 * under the URL key, and onCreate inflates the layout and hands off to init(), which reads the
 * address back. A null or empty address shows a toast and returns before anything is loaded.
 */
package com.zaltebex.xtlq.gf.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorriria.driverlibrary.util.ToastUtil;
import com.safedk.android.utils.Logger;

public class WebviewActivity extends Activity {
    /**
     * Intent extra key that both open() and init() use, so the writer and the reader always agree.
     */
    public static final String URL = "url";

    private String mUrl;

    private WebView my_webview;


    public static void open(Context context, String url) {
        Intent intent = new Intent();
        intent.setClass(context, WebviewActivity.class);
        intent.putExtra(URL, url);
        safedk_Context_startActivity(context, intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zaltebex_webview);
        init();
    }

    /**
     * Runs after setContentView, because findViewById searches the inflated layout. The empty
     * check returns before the client is set, so the WebView stays blank.
     */
    private void init() {
        mUrl = getIntent().getStringExtra(URL);
        my_webview = findViewById(R.id.my_webview);


        if (TextUtils.isEmpty(mUrl)) {
            ToastUtil.showMsg(this,"地址不能为空");
            return;
        }

        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to
        // an outside browser.
        my_webview.setWebViewClient(new WebViewClient());
        my_webview.loadUrl(mUrl);

    }

    // Logs the call and skips a null intent before starting the activity
    public static void safedk_Context_startActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
